// Stand-in for the unserved Tencent Shiply upgrade SDK: answer to a check started by the user, told in a toast.
package com.tencent.upgrade.core;

import android.app.ActivityThread;
import android.widget.Toast;

public class UpgradeReqCallbackForUserManualCheck {
	public void onNoUpgrade() {
		// the app gives the SDK no context (it calls no init): the process's application shows it
		Toast.makeText(ActivityThread.currentApplication(), "已经是最新版本", Toast.LENGTH_SHORT).show();
	}
}
