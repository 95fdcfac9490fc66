// Stand-in for the unserved ActiveAndroid ORM: opens the database named in the manifest meta-data and creates the listed models' tables.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActiveAndroid {
	private static final String TAG = "ActiveAndroid";
	private static volatile SQLiteOpenHelper sHelper;

	private ActiveAndroid() {
	}

	/**
	 * Reads AA_DB_NAME, AA_DB_VERSION and AA_MODELS (comma-separated Model class names) from the
	 * application meta-data, opens the database and creates each model's table if it is missing.
	 */
	@SuppressWarnings("deprecation")
	public static synchronized void initialize(Context context) {
		// a second call (a new Robolectric application) reopens the database
		dispose();
		Bundle meta = null;
		try {
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "No application info: " + e);
		}
		if (meta == null) {
			meta = new Bundle();
		}
		Object name = meta.get("AA_DB_NAME");
		Object version = meta.get("AA_DB_VERSION");
		Object models = meta.get("AA_MODELS");
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), name == null ? "Application.db" : name.toString(), null,
				version == null ? 1 : Integer.parseInt(version.toString())) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			// This is empty here, so raising AA_DB_VERSION changes no schema, whereas
			// ActiveAndroid runs the numbered SQL scripts under assets/migrations on an upgrade.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		List<TableInfo> tables = new ArrayList<>();
		// Without AA_MODELS no table is created here, whereas ActiveAndroid itself then scans the
		// app's classes for Model subclasses.
		if (models != null) {
			for (String className : models.toString().split(",")) {
				if (className.trim().isEmpty()) {
					continue;
				}
				try {
					tables.add(Cache.getTableInfo(Class.forName(className.trim(), false, context.getClassLoader()).asSubclass(Model.class)));
				} catch (ClassNotFoundException e) {
					Log.e(TAG, "Model class not found: " + className.trim());
				}
			}
		}
		createTables(getDatabase(), tables);
	}

	/** Classes sharing a table name get one table holding all their columns. */
	private static void createTables(SQLiteDatabase db, List<TableInfo> tables) {
		Map<String, List<TableInfo>> byName = new LinkedHashMap<>();
		for (TableInfo info : tables) {
			List<TableInfo> list = byName.get(info.getTableName());
			if (list == null) {
				list = new ArrayList<>();
				byName.put(info.getTableName(), list);
			}
			list.add(info);
		}
		for (Map.Entry<String, List<TableInfo>> entry : byName.entrySet()) {
			String table = entry.getKey();
			Map<String, String> columns = new LinkedHashMap<>();
			Map<String, List<String>> groups = new LinkedHashMap<>();
			Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<>();
			List<String> indexes = new ArrayList<>();
			for (TableInfo info : entry.getValue()) {
				for (Field field : info.getFields()) {
					String column = TableInfo.getColumnName(field);
					if (columns.containsKey(column.toLowerCase())) {
						continue;
					}
					columns.put(column.toLowerCase(), TableInfo.getColumnDefinition(field));
					Column annotation = field.getAnnotation(Column.class);
					if (annotation.index()) {
						indexes.add(column);
					}
					String[] uniqueGroups = annotation.uniqueGroups();
					for (int i = 0; i < uniqueGroups.length; i++) {
						List<String> group = groups.get(uniqueGroups[i]);
						if (group == null) {
							group = new ArrayList<>();
							groups.put(uniqueGroups[i], group);
							groupActions.put(uniqueGroups[i], i < annotation.onUniqueConflicts().length
									? annotation.onUniqueConflicts()[i] : Column.ConflictAction.FAIL);
						}
						group.add(column);
					}
				}
			}
			// The id column is always named Id here, whereas ActiveAndroid lets the @Table
			// annotation give it another name.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String definition : columns.values()) {
				sql.append(", ").append(definition);
			}
			for (Map.Entry<String, List<String>> group : groups.entrySet()) {
				sql.append(", UNIQUE (").append(TextUtils.join(", ", group.getValue())).append(") ON CONFLICT ")
						.append(groupActions.get(group.getKey()).name());
			}
			db.execSQL(sql.append(')').toString());
			for (String column : indexes) {
				db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + column + " ON " + table + " (" + column + ")");
			}
		}
	}

	public static SQLiteDatabase getDatabase() {
		SQLiteOpenHelper helper = sHelper;
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize has not been called");
		}
		return helper.getWritableDatabase();
	}

	public static synchronized void dispose() {
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
		}
		Cache.clear();
	}

	public static void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}
}
