// Stand-in for the unserved ActiveAndroid ORM: starts an UPDATE on a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
	private final Class<? extends Model> mTable;

	public Update(Class<? extends Model> table) {
		mTable = table;
	}

	public Set set(String set) {
		return new Set(mTable, set);
	}
}
