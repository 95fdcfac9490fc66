// Stand-in for the unserved vivo push SDK, with no vivo push service: turning push on fails and there is no regId.
package com.vivo.push;

import android.content.Context;

public class PushClient {
	/** State code: push is not supported on this device. */
	public static final int STATE_NOT_SUPPORTED = 101;

	private static PushClient instance;

	private PushClient() {
	}

	public static synchronized PushClient getInstance(Context context) {
		if (instance == null) {
			instance = new PushClient();
		}
		return instance;
	}

	public void turnOnPush(IPushActionListener listener) {
		if (listener != null) {
			listener.onStateChanged(STATE_NOT_SUPPORTED);
		}
	}

	/** Null: no registration id was ever issued. */
	public String getRegId() {
		return null;
	}
}
