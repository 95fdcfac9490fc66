/*
 * Lays five stops evenly between startX and endX, which are inset by the thumb radius so the thumb
 * never draws into the padding. thumbX holds a free position during a drag or snap animation; when
 * it is NaN, onDraw places the thumb at stopX(currentIndex). Down and move clamp x, move the thumb
 * and call the two-fraction onSlide. Up or cancel picks the nearest stop, stores it, and animates
 * there with snapTo, calling onSlide(index) only if the stop changed. setInitialIndex changes the
 * stop silently.
 */
package com.talrovan.robot.view.component.rangeslider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with a fixed number of stops. Dragging moves the thumb freely; on release it snaps to
 * the nearest stop and reports that index.
 */
public class RangeSliderView extends View {

    /**
     * Stops are indexed 0..4; stopX and nearestIndex divide by RANGE_COUNT − 1.
     */
    private static final int RANGE_COUNT = 5;
    private static final int COLOR_EMPTY = 0xFFCCCCCC;
    private static final int COLOR_FILLED = 0xFF3399FF;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int COLOR_THUMB_EDGE = 0xFFBBBBBB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb, dot and track sizes are given in dp and turned into pixels once in the constructor.
     */
    private final float thumbRadius;
    private final float dotRadius;
    private final float lineHeight;
    private int currentIndex;
    /**
     * Thumb centre while dragging or animating; NaN means "at currentIndex".
     */
    private float thumbX = Float.NaN;
    private ValueAnimator animator;
    private OnSlideListener listener;

    public RangeSliderView(Context context) {
        this(context, null);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        dotRadius = 4 * density;
        lineHeight = 2 * density;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to the stop without reporting it. Out-of-range values are clamped.
     */
    public void setInitialIndex(int index) {
        currentIndex = Math.max(0, Math.min(RANGE_COUNT - 1, index));
        // Clearing thumbX makes onDraw place the thumb on the new stop.
        thumbX = Float.NaN;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is the thumb diameter plus 8 dp plus vertical padding: at density 2 that
        // is 48 + 16 = 64 px before padding. resolveSize lets an exact or tighter parent spec
        // override this.
        int wanted = (int) (thumbRadius * 2 + 8 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float stopX(int index) {
        // With startX 24 and endX 424 (span 400), stop 2 sits at 24 + 400 × 2 / 4 = 224.
        return startX() + (endX() - startX()) * index / (RANGE_COUNT - 1);
    }

    private int nearestIndex(float x) {
        float span = endX() - startX();
        // Before layout, or when the view is narrower than two thumb radii, the span is not
        // positive; the current stop is kept instead of dividing by it.
        if (span <= 0) {
            return currentIndex;
        }
        // Rounds to the closest stop. On the example track, x = 150 gives (126 / 400) × 4 = 1.26,
        // so stop 1. x = 180 gives 1.56, so stop 2.
        int index = Math.round((x - startX()) / span * (RANGE_COUNT - 1));
        return Math.max(0, Math.min(RANGE_COUNT - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = Float.isNaN(thumbX) ? stopX(currentIndex) : thumbX;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_EMPTY);
        // The grey track spans end to end, and the filled part is drawn over it up to the thumb.
        canvas.drawRect(startX(), cy - lineHeight / 2, endX(), cy + lineHeight / 2, paint);
        paint.setColor(COLOR_FILLED);
        canvas.drawRect(startX(), cy - lineHeight / 2, x, cy + lineHeight / 2, paint);
        for (int i = 0; i < RANGE_COUNT; i++) {
            float sx = stopX(i);
            // Stops at or left of the thumb centre show as filled.
            paint.setColor(sx <= x ? COLOR_FILLED : COLOR_EMPTY);
            canvas.drawCircle(sx, cy, dotRadius, paint);
        }
        // The thumb is filled, then outlined with the same paint switched to STROKE; onDraw sets
        // FILL again at the start of each pass.
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_THUMB_EDGE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Clamping keeps the thumb and the reported values on the track when the finger goes past
        // either end.
        float x = Math.max(startX(), Math.min(endX(), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    // A new touch stops a running snap. cancel also runs onAnimationEnd, which
                    // resets thumbX to NaN before the drag sets it again.
                    animator.cancel();
                }
                // Keeps scrolling parents from taking over the gesture while the thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                updateThumbX(x);
                if (listener != null) {
                    float span = endX() - startX();
                    // Fraction of the track left of the thumb: on the example track, x 124 gives
                    // 0.25 left and 0.75 right.
                    float left = span <= 0 ? 0 : (x - startX()) / span;
                    listener.onSlide(nearestIndex(x), left, 1 - left);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int index = nearestIndex(x);
                // Compared before currentIndex is overwritten, so releasing on the same stop
                // reports nothing.
                boolean changed = index != currentIndex;
                currentIndex = index;
                // currentIndex is already set, so when the animation ends and thumbX returns to
                // NaN the thumb rests on this stop.
                snapTo(x, stopX(index));
                if (changed && listener != null) {
                    listener.onSlide(index);
                }
                return true;
        }
        // Other actions, such as a second pointer, go to the default View handling.
        return super.onTouchEvent(event);
    }

    private void snapTo(float from, float to) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateThumbX((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // back to following currentIndex, so a resize keeps the thumb on its stop
                thumbX = Float.NaN;
                invalidate();
            }
        });
        animator.start();
    }

    @AnimateMethod
    private void updateThumbX(float x) {
        // Shared by the drag and the snap animator; each call just stores the position and
        // redraws.
        thumbX = x;
        invalidate();
    }

    public interface OnSlideListener {
        /**
         * A new stop was chosen.
         */
        void onSlide(int index);

        /**
         * While dragging: the nearest stop and the thumb position as fractions from the left and
         * from the right end.
         */
        void onSlide(int index, float leftPercentage, float rightPercentage);
    }
}
