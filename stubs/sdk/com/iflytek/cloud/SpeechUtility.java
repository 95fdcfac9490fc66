// Stand-in for the unserved iFlytek MSC speech SDK: SDK set-up, with no engine to configure.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	/** Accepted and ignored: there is no engine to pass it to. */
	public boolean setParameter(String key, String value) {
		return true;
	}
}
