// Stand-in for the unserved Sina Weibo share SDK (3.x): text part of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
