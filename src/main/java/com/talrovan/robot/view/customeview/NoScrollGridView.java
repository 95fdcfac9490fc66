/*
 * A GridView that measures tall enough to hold all of its rows and has a transparent selector. It
 * reads the LineGridView color attribute, with its own default.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

import com.talrovan.robot.R;

public class NoScrollGridView extends GridView {

	protected int linecolor;

	public NoScrollGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoScrollGridView(Context context) {

		this(context, null);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray attributes = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.LineGridView, defStyle, 0);
		linecolor = attributes.getColor(0, 0xfff5f6f8);
		attributes.recycle();
		// A transparent selector shows no highlight on pressed or selected cells.
		setSelector(new ColorDrawable(0));
	}

	/**
	 * The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits, so
	 * the size must fit in the remaining 30.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// let the grid take the full height of its content instead of scrolling
		heightMeasureSpec = MeasureSpec
				.makeMeasureSpec(
						Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
