// Stand-in for the unserved Xiaomi MiPush SDK: the receiver the app extends; with no MiPush service nothing reaches it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	/** No MiPush service sends broadcasts, so there is nothing to unpack. */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}
}
