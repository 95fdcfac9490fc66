/*
 * Image view that draws its drawable through a matrix made of two parts: baseMatrix fits the
 * drawable, centred, into the padded view, and suppMatrix holds the user's zoom and pan on top of
 * that. Each touch event goes to the pinch detector and, when no pinch is running, to a gesture
 * detector for taps, double taps, long presses and drags. Every change edits suppMatrix, corrects
 * it in keepInBounds and recomposes the drawn matrix in applyMatrix. A new drawable or a new size
 * resets both parts to the plain fitted view.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image that starts fitted to the view and can be pinched (1x..4x), dragged while zoomed and
 * double-tapped (2x / back to fit). A single tap and a long press are reported to the listeners.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Fit-to-view transform, recomputed only in resetMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan in view coordinates, applied after baseMatrix; identity means the
     * plain fitted image.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for base followed by supp, reused so gestures do not allocate.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Buffer reused by getScale to read matrix entries.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private View.OnLongClickListener longPress;
    private OnSingleTapListener singleTapListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATRIX scale type is what makes the view draw with setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports a per-event factor, so zoomBy clamps the running product to
                // the 1x..4x range.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector follow the rest of the gesture, which
                // scroll and double-tap events depend on.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(ZoomImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x, the image zooms to exactly 2x at the tap point; from 1.5x the factor
                // is 2/1.5, about 1.33. At 2x or more, clearing suppMatrix returns to the fitted
                // view.
                if (getScale() < DOUBLE_TAP_SCALE) {
                    zoomBy(DOUBLE_TAP_SCALE / getScale(), e.getX(), e.getY());
                } else {
                    suppMatrix.reset();
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPress != null) {
                    longPress.onLongClick(ZoomImageView.this);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are the previous point minus the current one, so they are
                // negated to move the image with the finger.
                dragBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setLongPress(View.OnLongClickListener longPress) {
        this.longPress = longPress;
    }

    public void setSingleTapListener(OnSingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while the ImageView constructor sets android:src, before these fields exist
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size invalidates the fit, so any zoom and pan are discarded as well.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // a zoomed image keeps the drag from the pager; dragBy hands it back at an edge
            disallowParentIntercept(getScale() > 1f);
        }
        // The scale detector sees every event. The gesture detector is skipped while a pinch runs,
        // so finger motion during a pinch is not also taken as a drag.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * The user's zoom relative to the fitted image.
     */
    private float getScale() {
        suppMatrix.getValues(values);
        // zoomBy always scales x and y alike, so the x scale stands for both.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamp to the range. At 3x, a factor of 1.5 would give 4.5x, so it becomes 4/3 and lands
        // on 4x. At 1.2x, a factor of 0.5 becomes 1/1.2 and lands on 1x.
        if (scale * factor > MAX_SCALE) {
            factor = MAX_SCALE / scale;
        } else if (scale * factor < 1f) {
            factor = 1f / scale;
        }
        suppMatrix.postScale(factor, factor, focusX, focusY);
        // Scaling about the focus point can open gaps at the edges or push a small image off
        // centre, so this is corrected before drawing.
        keepInBounds();
        applyMatrix();
    }

    private void dragBy(float dx, float dy) {
        // At fit scale the whole image is visible, so drags are ignored and the parent is free to
        // take them.
        if (getScale() <= 1f) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        float[] corrected = keepInBounds();
        applyMatrix();
        // the image hit its side edge: let the pager take the swipe
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(corrected[0]) >= Math.abs(dx) - 0.5f) {
            disallowParentIntercept(false);
        }
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, an unmeasured view or a drawable without an intrinsic size, baseMatrix
        // stays identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio, fits the image inside the padded area and centres it.
            // For example, a 200x100 image in a 400x400 area becomes 400x200, placed 100 down from
            // the top.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vw, getPaddingTop() + vh),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else closes gaps at the
     * edges. Returns the correction applied.
     */
    private float[] keepInBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return new float[]{0, 0};
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // Bounds are checked against the full view width and height, not the padded area.
        float dx = correction(rect.left, rect.right, getWidth());
        float dy = correction(rect.top, rect.bottom, getHeight());
        // The correction is folded into suppMatrix, so the next gesture starts from the corrected
        // position.
        suppMatrix.postTranslate(dx, dy);
        return new float[]{dx, dy};
    }

    private static float correction(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            // When the image is no larger than the view, it is centred. Length 200 in size 400
            // starting at 50 gives (400-200)/2-50 = 50.
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        // When the image is larger, a gap at the start is closed by shifting back by start, and a
        // gap at the end by shifting forward. For example, start -200 and end 350 in size 400
        // gives 400-350 = +50.
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Base is applied first and supp after it, so zoom and pan act in view coordinates on the
     * fitted image.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    public interface OnSingleTapListener {
        void onSingleTap(View view);
    }
}
