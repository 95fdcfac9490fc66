/*
 * A GridView that draws divider lines over its cells after the children are drawn. Line color
 * comes from the first LineGridView attribute or falls back to a built-in default.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.talrovan.robot.R;

public class LineGridView extends GridView {

	protected int linecolor;

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.LineGridView, 0, 0);
		// Index 0 of R.styleable.LineGridView, with the default used when it is unset.
		linecolor = attributes.getColor(0, 0xffd7d7d7);
		attributes.recycle();
	}

	public LineGridView(Context context) {
		super(context);
		linecolor = 0xffd7d7d7;
	}

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray attributes = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.LineGridView, defStyle, 0);
		linecolor = attributes.getColor(0, 0xffd7d7d7);
		attributes.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first so that the lines appear on top of them.
		super.dispatchDraw(canvas);
		View localView = getChildAt(0);
		// parent has no children
		if (localView == null) {
			return;
		}
		int childWidth = localView.getWidth();
		int width = getWidth();// gridView's width
		// The column count comes from the first child's width. For example, 300 / 100 gives 3
		// columns.
		int cCount = width / childWidth;// count each row,or many columns
		int childCount = getChildCount();
		// A STROKE paint with no set width draws hairlines, and a new one is made on each draw.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(linecolor);
		for (int i = 0; i < childCount; i++) {
			View cellView = getChildAt(i);
			// The last cell in each row gets only a bottom line, so nothing is drawn on the grid's
			// right edge.
			if ((i + 1) % cCount == 0) {
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), paint);
			} else if ((i + 1) > (childCount - (childCount % cCount))) {
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), paint);
			} else {
				// All other cells get both a right and a bottom line.
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), paint);
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), paint);
			}
		}
	}

}
