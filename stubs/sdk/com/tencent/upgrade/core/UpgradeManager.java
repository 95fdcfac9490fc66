// Stand-in for the unserved Tencent Shiply upgrade SDK, with no upgrade server: every check finds no update.
package com.tencent.upgrade.core;

import java.util.Map;

public class UpgradeManager {
	private static final UpgradeManager INSTANCE = new UpgradeManager();

	private UpgradeManager() {
	}

	public static UpgradeManager getInstance() {
		return INSTANCE;
	}

	/** The app passes null for the extra parameters. */
	public void checkUpgrade(boolean manual, Map<String, String> extra, UpgradeReqCallbackForUserManualCheck callback) {
		if (callback != null) {
			callback.onNoUpgrade();
		}
	}
}
