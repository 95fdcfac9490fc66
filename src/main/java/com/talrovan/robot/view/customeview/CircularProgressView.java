/*
 * Draws a circular progress ring: a full background circle, then a round-capped arc whose sweep is
 * the stored percentage of 360 degrees. setProgress stores the clamped value and invalidates, and
 * the next onDraw pass draws from that field. One Paint and one RectF are reused on every draw;
 * only their color and bounds change.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc from 12 o'clock, clockwise, covering progress percent (0..100) of it.
 */
public class CircularProgressView extends View {

    private static final int COLOR_BG = 0xFFE0E5E7;
    private static final int COLOR_PROGRESS = 0xFF3399FF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Stroke width in pixels (8dp). It is also subtracted from the circle size, so the stroke,
     * which is centred on the oval edge, stays inside the content area.
     */
    private final float strokeWidth;
    private float progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = Util.dp2px(context, 8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: 100x80 content with a 16px stroke gives size 64, leaving 8px, half the stroke,
        // on each side of the 80px axis.
        float size = Math.min(w, h) - strokeWidth;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - size) / 2f;
        float top = getPaddingTop() + (h - size) / 2f;
        oval.set(left, top, left + size, top + size);
        paint.setColor(COLOR_BG);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (progress > 0) {
            paint.setColor(COLOR_PROGRESS);
            // Example: progress 25 gives a sweep of 25*360/100 = 90 degrees, from -90 (the top)
            // round to 0 (three o'clock).
            canvas.drawArc(oval, -90, progress * 360 / 100, false, paint);
        }
    }
}
