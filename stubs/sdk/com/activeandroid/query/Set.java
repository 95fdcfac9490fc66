// Stand-in for the unserved ActiveAndroid ORM: the SET and WHERE parts of an UPDATE.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

/**
 * Runs UPDATE with the given SET text, optional WHERE and bound arguments.
 */
public final class Set {
	private final Class<? extends Model> mTable;
	private final String mSet;
	private String mWhere;
	private Object[] mArgs = new Object[0];

	Set(Class<? extends Model> table, String set) {
		mTable = table;
		mSet = set;
	}

	public Set where(String where, Object... args) {
		mWhere = where;
		mArgs = args;
		return this;
	}

	public void execute() {
		String sql = "UPDATE " + Cache.getTableInfo(mTable).getTableName() + " SET " + mSet
				+ (mWhere == null ? "" : " WHERE " + mWhere);
		ActiveAndroid.getDatabase().execSQL(sql, From.toSqlArgs(mArgs));
	}
}
