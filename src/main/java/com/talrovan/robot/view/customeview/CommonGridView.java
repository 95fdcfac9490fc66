/*
 * A GridView measured against a height limit of Integer.MAX_VALUE >> 2 with AT_MOST, so it takes
 * the height of all its rows; the shift keeps the size clear of the mode bits.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CommonGridView extends GridView {
    public CommonGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
