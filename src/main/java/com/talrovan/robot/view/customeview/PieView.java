/*
 * Draws a pie indicator: a translucent full disc and, over it, a filled wedge that starts at 12
 * o'clock and sweeps clockwise by the stored angle. updateAngle clamps the value and invalidates,
 * and onDraw reads the field while reusing one Paint and one RectF. The pie is the largest square
 * that fits inside the padding, centred along the longer axis.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download pie: a faint disc with a filled sector of the given angle from 12 o'clock.
 */
public class PieView extends View {

    private static final int COLOR_BG = 0x66FFFFFF;
    private static final int COLOR_PIE = 0xCCFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Degrees, clamped to 0..360.
     */
    public void updateAngle(float angle) {
        this.angle = Math.max(0, Math.min(360, angle));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        // Example: 200x120 content gives size 120, so left is paddingLeft + 40 and top is
        // paddingTop.
        float left = getPaddingLeft() + (w - size) / 2f;
        float top = getPaddingTop() + (h - size) / 2f;
        oval.set(left, top, left + size, top + size);
        paint.setColor(COLOR_BG);
        canvas.drawOval(oval, paint);
        paint.setColor(COLOR_PIE);
        // useCenter true joins both arc ends to the centre, which makes a wedge. An angle of 90
        // fills the top-right quarter, and 360 covers the disc.
        canvas.drawArc(oval, -90, angle, true, paint);
    }
}
