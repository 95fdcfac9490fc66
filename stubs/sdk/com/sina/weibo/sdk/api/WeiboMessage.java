// Stand-in for the unserved Sina Weibo share SDK (3.x): a single-object Weibo message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject mediaObject;
}
