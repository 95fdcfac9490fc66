// Stand-in for the unserved MaterialBadgeTextView: a round red badge showing a count, hidden at zero.
package com.matrixxun.starry.badgetextview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialBadgeTextView extends TextView {
	public MaterialBadgeTextView(Context context) {
		this(context, null);
	}

	public MaterialBadgeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(Color.RED);
		badge.setCornerRadius(1000);
		setBackground(badge);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
	}

	/** Shows the count ("99+" above 99); a count of zero or less hides the badge. */
	public void setBadgeCount(int count) {
		if (count <= 0) {
			setText("");
			setVisibility(GONE);
			return;
		}
		setText(count > 99 ? "99+" : String.valueOf(count));
		setVisibility(VISIBLE);
	}
}
