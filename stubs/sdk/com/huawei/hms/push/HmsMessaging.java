// Stand-in for the unserved Huawei HMS push SDK, with no HMS core on the device: switching push fails.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
	private HmsMessaging() {
	}

	public static HmsMessaging getInstance(Context context) {
		return new HmsMessaging();
	}

	public Task<Void> turnOnPush() {
		return new Task<>(false);
	}

	public Task<Void> turnOffPush() {
		return new Task<>(false);
	}
}
