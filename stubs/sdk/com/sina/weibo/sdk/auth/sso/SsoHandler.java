// Stand-in for the unserved Sina Weibo SDK (3.x): single sign-on through the Weibo client, which is never there.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
	/** No sign-on was started, so there is no result to route. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
