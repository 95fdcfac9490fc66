/*
 * Arranges tag views in left-to-right rows that wrap at the right padding, with an optional
 * non-tag header icon as the first child. onMeasure measures each tag at its natural size and
 * keeps the largest tag width and height, then sets its height from the row count that the last
 * onLayout found. onLayout places children and, when the row count changes, posts a relayout so
 * measuring runs again with the new count. Selection changes are passed on to a listener the
 * caller sets.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrovan.robot.R;

public class TagViewGroup extends ViewGroup implements TagItemSelectListener
{
	private static final int DEFAULT_CHILDMARGIN = 10;
	/**
	 * childMargin is both the horizontal gap between tags and the vertical gap between rows, in
	 * pixels; minHeight is the lower bound for the measured height.
	 */
	int childMargin = DEFAULT_CHILDMARGIN, minHeight = 0;
	/**
	 * Zero-based index of the last row found by the previous layout, so 0 means one row.
	 */
	private int row = 0;
	private int maxItemWidth;
	private int maxItemHeight;
	private TagItemSelectListener itemSelectListener;

	public TagViewGroup(Context context)
	{
		this(context, null);

	}

	public TagViewGroup(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TagViewGroup(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		if (attrs != null)
		{
			getConfig(context, attrs);
		}

	}

	private void getConfig(Context context, AttributeSet attrs)
	{
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.TagViewGroup);
		// Indexes 0 and 1 are positions in the TagViewGroup styleable array; the default margin of
		// 10 is taken as raw pixels.
		childMargin = a.getDimensionPixelSize(0, DEFAULT_CHILDMARGIN);
		minHeight = a.getDimensionPixelSize(1, 0);
		a.recycle();
	}

	/**
	 * UNSPECIFIED yields 0, AT_MOST yields the widest tag plus horizontal padding capped at the
	 * spec size, and EXACTLY yields the spec size; e.g. AT_MOST 300, widest tag 120 and padding
	 * 10+10 gives 140.
	 */
	private int measureWidth(int widthMeasureSpec, int allItemWidth)
	{
		int width = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthsize = MeasureSpec.getSize(widthMeasureSpec);
		switch (specMode)
		{
			case MeasureSpec.UNSPECIFIED:
				break;
			case MeasureSpec.AT_MOST:
				allItemWidth += getPaddingLeft() + getPaddingRight();
				width = Math.min(allItemWidth, widthsize);
				break;
			case MeasureSpec.EXACTLY:
				width = widthsize;
				break;
			default:
				break;
		}
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childCount = getChildCount();
		int index = 0;
		if (childCount > 0)
		{
			// A leading non-tag child (header icon) is measured at its fixed layout size
			View child = getChildAt(0);
			if (!(child instanceof TagView))
			{
				LayoutParams lp = child.getLayoutParams();
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
						lp.width, MeasureSpec.EXACTLY);
				int childHeightMeasurespec = MeasureSpec.makeMeasureSpec(
						lp.height, MeasureSpec.EXACTLY);
				child.measure(childWidthMeasureSpec, childHeightMeasurespec);
				index++;
			}

			for (int i = index; i < childCount; i++)
			{
				child = getChildAt(i);
				// A spec of 0 is size 0 in UNSPECIFIED mode, so each tag takes its natural size;
				// the maxima only grow and are never reset between passes.
				child.measure(0, 0);
				maxItemHeight = Math.max(maxItemHeight,
						child.getMeasuredHeight());
				maxItemWidth = Math.max(maxItemWidth, child.getMeasuredWidth());// 每个标签的宽都取最大宽
			}

		}
		// Every row gets the tallest tag's height; e.g. padding 8 top and bottom, maxItemHeight
		// 40, row 2 and margin 10 give 8+120+20+8 = 156.
		int height = getPaddingTop() + maxItemHeight * (row + 1)
				+ (row) * childMargin + getPaddingBottom();
		height = Math.max(minHeight, height);
		setMeasuredDimension(measureWidth(widthMeasureSpec, maxItemWidth), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int childCount = getChildCount();
		int rowCount = 0;

		if (childCount > 0)
		{
			int left = getPaddingLeft();
			for (int i = 0; i < childCount; i++)
			{
				View child = getChildAt(i);
				// A tag that would pass the right padding starts a new row at the left padding,
				// unless the current row is still empty.
				if (left > getPaddingLeft()
						&& child.getMeasuredWidth() + left + getPaddingRight() > getMeasuredWidth())
				{
					left = getPaddingLeft();
					rowCount++;
				}
				// Row tops use maxItemHeight rather than the tallest child in each row, so they
				// match the height onMeasure reserved.
				int top = getPaddingTop() + childMargin * rowCount + maxItemHeight * rowCount;
				int right = left + child.getMeasuredWidth();
				int bottom = top + child.getMeasuredHeight();
				child.layout(left, top, right, bottom);
				left += child.getMeasuredWidth() + childMargin;
			}

		}
		// Row count changed: measure again so the height fits all rows
		if (rowCount != row)
		{
			row = rowCount;
			// Posted rather than called directly so the new measure happens after the current
			// layout pass finishes.
			post(new Runnable()
			{

				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
	}

	public void setItemSelectListener(TagItemSelectListener itemSelectListener)
	{
		this.itemSelectListener = itemSelectListener;
	}

	@Override
	public void onSelectChanged(boolean selected, View view)
	{
		// Without a listener, selection changes are dropped.
		if (itemSelectListener != null)
		{
			itemSelectListener.onSelectChanged(selected, view);
		}
	}

	public void addHeaderIcon(final int resId)
	{
		// Deferred so maxItemHeight holds a measured value; the icon is square at that size and
		// goes in at index 0, where onMeasure treats it as the header.
		post(new Runnable()
		{

			@Override
			public void run()
			{
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(resId);
				icon.setLayoutParams(new ViewGroup.LayoutParams(maxItemHeight, maxItemHeight));
				addView(icon, 0);
			}
		});

	}

	/**
	 * Appends one TagView per entry after any existing children; nothing already added is removed.
	 */
	public void setContent(Tags tags, boolean isEditable, float textsize, int horiPading, int verPading)
	{
		for (int i = 0; i < tags.size(); i++)
		{
			TagView tagView = new TagView(getContext());
			tagView.setText(tags.getTitle(i));
			tagView.setTextSize(textsize);
			tagView.setPadding(horiPading, verPading, horiPading, verPading);
			tagView.setSelectable(isEditable);
			tagView.setSelected(tags.isSelected(i));
			addView(tagView);
		}
	}

	public void setContent(Tags tags, boolean isEditable)
	{
		setContent(tags, isEditable, 12, 15, 3);
	}

	public interface Tags
	{
		String getTitle(int index);

		int size();

		boolean isSelected(int index);
	}
}
