// Stand-in for the unserved Tencent XG/TPNS push SDK, with no XG service behind it: registration fails, no token is issued.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	/** Error code: no push service to register with. */
	public static final int ERROR_NO_SERVICE = -1;

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		if (callback != null) {
			callback.onFail(null, ERROR_NO_SERVICE, "no XG push service");
		}
	}

	public static void registerPush(Context context, String account) {
	}
}
