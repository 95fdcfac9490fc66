// Stand-in for the unserved cunoraz TagView: one tag and how it looks.
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {
	public String text;
	public int layoutColor = 0xFFAEB4B6;
	public int tagTextColor = Color.WHITE;
	public int deleteIndicatorColor = Color.WHITE;
	public boolean isDeletable;

	public Tag(String text) {
		this.text = text;
	}
}
