// Stand-in for the unserved Tencent Shiply upgrade SDK: answer to a check started by the user.
package com.tencent.upgrade.core;

import android.util.Log;

public class UpgradeReqCallbackForUserManualCheck {
	public void onNoUpgrade() {
		Log.i("Upgrade", "当前已是最新版本");
	}
}
