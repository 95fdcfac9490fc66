// Stand-in for the unserved ActiveAndroid ORM: builds and runs a SELECT or DELETE; where() values are bound as SQL parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private final String mTable;
	private final StringBuilder mJoins = new StringBuilder();
	private String mWhere;
	private Object[] mArgs = new Object[0];
	private String mOrderBy;
	private String mLimit;
	private String mOffset;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
		mTable = Cache.getTableInfo(type).getTableName();
	}

	public Join innerJoin(Class<? extends Model> table) {
		return new Join(this, "INNER", table);
	}

	public Join leftJoin(Class<? extends Model> table) {
		return new Join(this, "LEFT", table);
	}

	void addJoin(String join) {
		mJoins.append(' ').append(join);
	}

	public From where(String where) {
		return where(where, new Object[0]);
	}

	public From where(String where, Object... args) {
		mWhere = where;
		mArgs = args;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		return limit(String.valueOf(limit));
	}

	public From limit(String limit) {
		mLimit = limit;
		return this;
	}

	public From offset(int offset) {
		mOffset = String.valueOf(offset);
		return this;
	}

	/** Everything after the selected columns: FROM, joins, WHERE, ORDER BY, LIMIT, OFFSET. */
	private String body() {
		StringBuilder sql = new StringBuilder(" FROM ").append(mTable).append(mJoins);
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		if (mLimit != null) {
			sql.append(" LIMIT ").append(mLimit);
		}
		if (mOffset != null) {
			sql.append(" OFFSET ").append(mOffset);
		}
		return sql.toString();
	}

	/** The rows as new model instances; a DELETE deletes the rows and returns null. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		if (mDelete) {
			ActiveAndroid.getDatabase().execSQL("DELETE" + body(), toSqlArgs(mArgs));
			return null;
		}
		List<T> result = new ArrayList<>();
		Cursor cursor = query("SELECT " + mTable + ".*" + body());
		try {
			Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				// Each row gives a new instance here, whereas ActiveAndroid returns the instance
				// its entity cache already holds for the same table and id.
				T model = (T) constructor.newInstance();
				model.loadFromCursor(cursor);
				result.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot create " + mType.getName(), e);
		} finally {
			cursor.close();
		}
		return result;
	}

	public <T extends Model> T executeSingle() {
		limit(1);
		List<T> result = execute();
		return result == null || result.isEmpty() ? null : result.get(0);
	}

	public boolean exists() {
		return queryLong("SELECT EXISTS(SELECT 1" + body() + ")") != 0;
	}

	public int count() {
		return (int) queryLong("SELECT COUNT(*)" + body());
	}

	private long queryLong(String sql) {
		Cursor cursor = query(sql);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** Runs the query with the where() values bound by type (null as NULL). */
	private Cursor query(String sql) {
		// The arguments keep their Java types when bound here, whereas ActiveAndroid turns every
		// where() argument into a string before the query runs.
		final Object[] args = toSqlArgs(mArgs);
		return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				for (int i = 0; i < args.length; i++) {
					DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	/** A Model is bound as its id, a Date as milliseconds, a boolean as 1 or 0. */
	static Object[] toSqlArgs(Object[] args) {
		Object[] sqlArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof Model) {
				arg = ((Model) arg).getId();
			} else if (arg instanceof Date) {
				arg = ((Date) arg).getTime();
			} else if (arg instanceof Boolean) {
				arg = (Boolean) arg ? 1 : 0;
			}
			sqlArgs[i] = arg;
		}
		return sqlArgs;
	}
}
