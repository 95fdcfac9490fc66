// Stand-in for the unserved Huawei HMS push SDK, with no HMS core on the device: no token can be had.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
	private HmsInstanceId() {
	}

	public static HmsInstanceId getInstance(Context context) {
		return new HmsInstanceId();
	}

	/** Always throws: HMS core, which hands out tokens, is not available. */
	public String getToken(String appId, String scope) throws ApiException {
		throw new ApiException("HMS core is not available");
	}
}
