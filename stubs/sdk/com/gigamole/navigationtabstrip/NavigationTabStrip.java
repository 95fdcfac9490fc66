// Stand-in for the unserved NavigationTabStrip widget: a row of tab titles with an underline under the selected one.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the titles and an underline that jumps straight to the picked tab, with no animation. As a
 * result, setTabIndex calls onStartTabSelected and onEndTabSelected back to back in the same call.
 * The library calls them at the start and at the end of its strip animation.
 */
public class NavigationTabStrip extends View {
	public interface OnTabStripSelectedIndexListener {
		void onStartTabSelected(String title, int index);

		void onEndTabSelected(String title, int index);
	}

	private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

	private String[] titles = new String[0];
	private int index = -1;
	private OnTabStripSelectedIndexListener listener;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float stripHeight;

	public NavigationTabStrip(Context context) {
		this(context, null);
	}

	/** Titles may come from the layout as app:nts_titles="@array/...". */
	public NavigationTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		stripHeight = 3 * density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		stripPaint.setColor(0xFF1FC9D4);
		if (attrs != null) {
			int titlesRes = attrs.getAttributeResourceValue(RES_AUTO, "nts_titles", 0);
			if (titlesRes != 0) {
				setTitles(getResources().getStringArray(titlesRes));
			}
		}
	}

	public void setTitles(String... titles) {
		this.titles = titles != null ? titles : new String[0];
		if (index >= this.titles.length) {
			index = this.titles.length - 1;
		}
		if (index < 0 && this.titles.length > 0) {
			index = 0;
		}
		invalidate();
	}

	public int getTabIndex() {
		return index;
	}

	public void setTabIndex(int index) {
		setTabIndex(index, false);
	}

	/** Selects a tab and tells the listener; re-selecting the current tab does so only when forced. */
	public void setTabIndex(int index, boolean force) {
		if (titles.length == 0) {
			return;
		}
		index = Math.max(0, Math.min(titles.length - 1, index));
		if (index == this.index && !force) {
			return;
		}
		this.index = index;
		invalidate();
		if (listener != null) {
			listener.onStartTabSelected(titles[index], index);
			listener.onEndTabSelected(titles[index], index);
		}
	}

	public OnTabStripSelectedIndexListener getOnTabStripSelectedIndexListener() {
		return listener;
	}

	public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted = (int) (textPaint.getTextSize() * 3);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (titles.length == 0) {
			return;
		}
		float tabWidth = getWidth() / (float) titles.length;
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = 0; i < titles.length; i++) {
			textPaint.setColor(i == index ? Color.BLACK : Color.GRAY);
			canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, baseline, textPaint);
		}
		if (index >= 0) {
			canvas.drawRect(tabWidth * index, getHeight() - stripHeight, tabWidth * (index + 1), getHeight(), stripPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (titles.length == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
			setTabIndex((int) (event.getX() / (getWidth() / (float) titles.length)));
		}
		return true;
	}
}
