// Stand-in for the unserved Sina Weibo share SDK (3.x): image part of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public String imagePath;
	private Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}
}
