// Stand-in for the unserved Sina Weibo share SDK (3.x): the share API, as it behaves with no Weibo client installed.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	/** False: no Weibo client to register with. */
	boolean registerApp();

	/** False: no Weibo client to send to; no answer will follow. */
	boolean sendRequest(SendMessageToWeiboRequest request);

	/** False: no Weibo answer can be in the intent, so the handler is not called. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
