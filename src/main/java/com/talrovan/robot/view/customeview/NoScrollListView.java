/*
 * A ListView that measures itself at the full height of all its rows instead of scrolling, so it
 * can sit inside another scrolling container. It also reads a line colour from the LineGridView
 * styleable and makes the row selector transparent.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.talrovan.robot.R;

public class NoScrollListView extends ListView {

    /**
     * Holds index 0 of the LineGridView styleable, or opaque 0xfff5f6f8 when the attribute is
     * absent.
     */
    protected int linecolor;


    public NoScrollListView(Context context) {
        this(context, null);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray attribute = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.LineGridView, defStyle, 0);
        linecolor = attribute.getColor(0, 0xfff5f6f8);
        attribute.recycle();
        // A transparent selector means pressed or focused rows show no highlight.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. With
        // AT_MOST, ListView measures every row and reports their total height rather than a
        // scrollable window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
