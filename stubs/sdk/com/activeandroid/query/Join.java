// Stand-in for the unserved ActiveAndroid ORM: one JOIN of a query, completed by on().
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Join {
	private final From mFrom;
	private final String mKind;
	private final Class<? extends Model> mTable;

	Join(From from, String kind, Class<? extends Model> table) {
		mFrom = from;
		mKind = kind;
		mTable = table;
	}

	public From on(String on) {
		mFrom.addJoin(mKind + " JOIN " + Cache.getTableInfo(mTable).getTableName() + " ON " + on);
		return mFrom;
	}
}
