// Stand-in for the unserved ActiveAndroid ORM: the table name and @Column fields of one Model class.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TableInfo {
	private final Class<? extends Model> mType;
	private final String mTableName;
	private final List<Field> mFields = new ArrayList<>();

	public TableInfo(Class<? extends Model> type) {
		mType = type;
		Table table = type.getAnnotation(Table.class);
		mTableName = table != null ? table.name() : type.getSimpleName();
		// superclass columns first, down from Model
		List<Class<?>> chain = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					sqlType(field.getType());
					field.setAccessible(true);
					mFields.add(field);
				}
			}
		}
	}

	public String getTableName() {
		return mTableName;
	}

	Class<? extends Model> getType() {
		return mType;
	}

	List<Field> getFields() {
		return mFields;
	}

	static String getColumnName(Field field) {
		String name = field.getAnnotation(Column.class).name();
		return name.isEmpty() ? field.getName() : name;
	}

	/** Column definition for CREATE TABLE: name, type, UNIQUE and NOT NULL clauses. */
	static String getColumnDefinition(Field field) {
		Column column = field.getAnnotation(Column.class);
		StringBuilder sql = new StringBuilder(getColumnName(field)).append(' ').append(sqlType(field.getType()));
		if (column.unique()) {
			sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
		}
		if (column.notNull()) {
			sql.append(" NOT NULL ON CONFLICT ").append(column.onNullConflict().name());
		}
		return sql.toString();
	}

	static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class || type == Date.class
				|| Model.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		// Only these Java types are accepted here, whereas ActiveAndroid also maps floating-point
		// numbers, byte arrays and enums to columns.
		throw new IllegalArgumentException("Unsupported column type: " + type.getName());
	}
}
