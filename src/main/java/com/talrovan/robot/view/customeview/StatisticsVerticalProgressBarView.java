/*
 * Draws one vertical bar centred horizontally. The value num is shown as an integer at the top,
 * with a grey track below it. A coloured fill rises from the track's bottom in proportion to
 * num/max, and an optional label sits at the bottom. prepareBarColor and prepareLabel return the
 * view for chaining but do not redraw. setProgress stores the values and invalidates. Text heights
 * measured once in init set the vertical positions.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrovan.robot.common.utils.Common;

public class StatisticsVerticalProgressBarView extends View {

    private final int colorBarBg = 0xFFE0E5E7;
    private int colorBar;
    private Paint textPaint, barPaint;
    private String label;
    private int barWidth;
    private int numTextSize, labelTextSize, margin;
    private int numTextHeight, labelTextHeight;
    /**
     * The defaults are 0 out of 100, so the fill is empty until setProgress is called.
     */
    private float max = 100, num = 0;

    private Rect rect = new Rect();

    public StatisticsVerticalProgressBarView(Context context) {
        this(context, null);
    }

    public StatisticsVerticalProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsVerticalProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        barWidth = Common.dip2px(context, 7);
        numTextSize = Common.sp2px(context, 16);
        labelTextSize = Common.sp2px(context, 11);
        margin = Common.dip2px(context, 6);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF333333);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        textPaint.setTextSize(numTextSize);
        // Heights of sample strings reserve vertical room for the number row and the label row.
        textPaint.getTextBounds("35", 0, 2, rect);
        numTextHeight = rect.height();

        textPaint.setTextSize(labelTextSize);
        textPaint.getTextBounds("正常", 0, 2, rect);
        labelTextHeight = rect.height();
    }


    /**
     * Only stores the colour without invalidating, so it takes effect at the next draw, for
     * example one triggered by setProgress.
     */
    public StatisticsVerticalProgressBarView prepareBarColor(int color) {
        this.colorBar = color;
        return this;
    }

    public StatisticsVerticalProgressBarView prepareLabel(String label) {
        this.label = label;
        return this;
    }

    //设置总数量和已完成数量
    public void setProgress(float num, float max) {
        this.max = max;
        this.num = num;
        invalidate();
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int maxWidth = canvas.getWidth();
        int maxHeight = canvas.getHeight();

        // The number's baseline sits one number-text height below the top padding, so the text
        // starts at the padding edge.
        int lastHeight = getPaddingTop() + numTextHeight;
        textPaint.setTextSize(numTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(String.valueOf((int) num), maxWidth / 2, //展示的值
                lastHeight, textPaint);

        lastHeight += margin;
        barPaint.setColor(colorBarBg);

        //100%的那段
        int barBottom = maxHeight - getPaddingBottom() - labelTextHeight - margin;
        canvas.drawRect((maxWidth - barWidth) / 2, lastHeight, (maxWidth + barWidth) / 2,
                barBottom, barPaint);

        barPaint.setColor(colorBar);
        // The fill height is the track height scaled by num/max in float. Example: a track from 40
        // to 240 (200 px) with num 35 and max 100 gives 70 px, so barTop is 170.
        int barTop = barBottom - (int) ((barBottom - lastHeight) * (num / max));
        //实际的数量
        canvas.drawRect((maxWidth - barWidth) / 2, barTop, (maxWidth + barWidth) / 2,
                barBottom, barPaint);

        // Without a label, drawing stops after the bars, and the space reserved above stays empty.
        if (label == null) {
            return;
        }
        //下方的label
        lastHeight = maxHeight - getPaddingBottom();
        textPaint.setTextSize(labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(label, maxWidth / 2, lastHeight, textPaint);
    }
}
