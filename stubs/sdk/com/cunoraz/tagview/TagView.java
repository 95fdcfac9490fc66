// Stand-in for the unserved cunoraz TagView: shows tags wrapped over lines; a deletable tag's "×" reports a delete.
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each tag as one rounded TextView and wraps tags onto new lines. A tap anywhere on a
 * deletable tag reports onTagDeleted in this stub. The library fires onTagDeleted only from its
 * separate "×" view.
 */
public class TagView extends ViewGroup {
	public interface OnTagDeleteListener {
		/** The "×" of the tag at position was tapped; the listener removes it if it wants. */
		void onTagDeleted(TagView view, Tag tag, int position);
	}

	private final List<Tag> tags = new ArrayList<>();
	private OnTagDeleteListener deleteListener;
	private final int spacing;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (6 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagDeleteListener(OnTagDeleteListener listener) {
		deleteListener = listener;
	}

	public void addTags(List<Tag> newTags) {
		tags.addAll(newTags);
		drawTags();
	}

	public void remove(int position) {
		if (position >= 0 && position < tags.size()) {
			tags.remove(position);
			drawTags();
		}
	}

	public void removeAll() {
		tags.clear();
		drawTags();
	}

	private void drawTags() {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final int position = i;
			final Tag tag = tags.get(i);
			TextView view = new TextView(getContext());
			SpannableString text = new SpannableString(tag.isDeletable ? tag.text + "  ×" : tag.text);
			if (tag.isDeletable) {
				text.setSpan(new ForegroundColorSpan(tag.deleteIndicatorColor), text.length() - 1, text.length(), 0);
			}
			view.setText(text);
			view.setTextColor(tag.tagTextColor);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			view.setPadding(2 * spacing, spacing, 2 * spacing, spacing);
			GradientDrawable background = new GradientDrawable();
			background.setColor(tag.layoutColor);
			background.setCornerRadius(spacing);
			view.setBackground(background);
			if (tag.isDeletable) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deleteListener != null) {
							deleteListener.onTagDeleted(TagView.this, tag, position);
						}
					}
				});
			}
			addView(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (!unbounded && x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int height = y + lineHeight + getPaddingBottom();
		setMeasuredDimension(unbounded ? widest + getPaddingRight() : resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
