// Stand-in for the unserved ActiveAndroid ORM: base of the stored classes; writes and reads its @Column fields by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
	private Long mId;

	public Long getId() {
		return mId;
	}

	/** Inserts a new row or updates the row of this id; the table's ON CONFLICT clauses apply, an ignored or failed insert gives -1. */
	public Long save() {
		TableInfo info = Cache.getTableInfo(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : info.getFields()) {
				putValue(values, TableInfo.getColumnName(field), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insert(info.getTableName(), null, values);
		} else {
			ActiveAndroid.getDatabase().update(info.getTableName(), values, "Id=?", new String[]{mId.toString()});
		}
		return mId;
	}

	public void delete() {
		ActiveAndroid.getDatabase().delete(Cache.getTableInfo(getClass()).getTableName(), "Id=?", new String[]{String.valueOf(mId)});
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof String) {
			values.put(column, (String) value);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(column, ((Date) value).getTime());
		} else {
			// another Model is stored as its id
			Long id = ((Model) value).getId();
			if (id == null) {
				values.putNull(column);
			} else {
				values.put(column, id);
			}
		}
	}

	/** Fills Id and the @Column fields from the cursor's current row; a Model column is loaded by its id. */
	@SuppressWarnings("unchecked")
	public final void loadFromCursor(Cursor cursor) {
		TableInfo info = Cache.getTableInfo(getClass());
		int idIndex = cursor.getColumnIndex("Id");
		if (idIndex >= 0) {
			mId = cursor.getLong(idIndex);
		}
		try {
			for (Field field : info.getFields()) {
				int i = cursor.getColumnIndex(TableInfo.getColumnName(field));
				if (i < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (cursor.isNull(i)) {
					if (!type.isPrimitive()) {
						field.set(this, null);
					}
					continue;
				}
				Object value;
				if (type == String.class) {
					value = cursor.getString(i);
				} else if (type == int.class || type == Integer.class) {
					value = cursor.getInt(i);
				} else if (type == long.class || type == Long.class) {
					value = cursor.getLong(i);
				} else if (type == boolean.class || type == Boolean.class) {
					value = cursor.getInt(i) != 0;
				} else if (type == Date.class) {
					value = new Date(cursor.getLong(i));
				} else {
					value = new Select().from((Class<? extends Model>) type).where("Id=?", cursor.getLong(i)).executeSingle();
				}
				field.set(this, value);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Two models are equal when they are rows of the same table with the same id. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (mId == null || !(obj instanceof Model)) {
			return false;
		}
		Model other = (Model) obj;
		return mId.equals(other.mId)
				&& Cache.getTableInfo(getClass()).getTableName().equals(Cache.getTableInfo(other.getClass()).getTableName());
	}

	@Override
	public int hashCode() {
		if (mId == null) {
			return super.hashCode();
		}
		return 31 * Cache.getTableInfo(getClass()).getTableName().hashCode() + mId.hashCode();
	}
}
