/*
 * A GridView whose measured height never exceeds 800 pixels and wraps shorter content.
 */
package com.talrovan.robot.view.customeview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class MaxHeightGrid extends GridView {

	public MaxHeightGrid(Context context) {
		super(context);
	}

	public MaxHeightGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightGrid(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaxHeightGrid(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any height spec from the parent is replaced, so even an exact height larger than 800 px
		// is capped at 800.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(800,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
