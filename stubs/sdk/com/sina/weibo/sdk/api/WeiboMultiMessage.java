// Stand-in for the unserved Sina Weibo share SDK (3.x): a Weibo message with text, image and link parts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
