// Stand-in for the unserved Honor push SDK: the message service the app extends; no Honor push service calls it.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
	public void onNewToken(String token) {
	}

	public void onMessageReceived(HonorPushDataMsg message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
