// Stand-in for the unserved Tencent XG/TPNS push SDK: settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	/** Accepted and ignored: the stand-in logs nothing of its own. */
	public static void enableDebug(Context context, boolean debug) {
	}
}
