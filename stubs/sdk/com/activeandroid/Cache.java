// Stand-in for the unserved ActiveAndroid ORM: keeps the TableInfo of each Model class.
package com.activeandroid;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
	private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<>();

	private Cache() {
	}

	public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo info = sTableInfos.get(type);
		if (info == null) {
			info = new TableInfo(type);
			sTableInfos.put(type, info);
		}
		return info;
	}

	public static synchronized void clear() {
		sTableInfos.clear();
	}
}
