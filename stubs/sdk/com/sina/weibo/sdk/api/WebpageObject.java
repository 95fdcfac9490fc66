// Stand-in for the unserved Sina Weibo share SDK (3.x): link part of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	private Bitmap thumb;

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
