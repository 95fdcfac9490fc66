/*
 * Draws a row of dots whose heights follow a sine wave, with each dot's phase shifted so the wave
 * appears to travel across them. On attach, a repeating animator advances the phase dx from 0 to
 * 2π every 800 ms and redraws each frame, and on detach it is stopped. Measuring sets the center
 * point that drawing translates to.
 */
package com.talrovan.robot.view.customeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrovan.robot.R;

/**
 * Loading view with animated dots.
 */
public class LoadingDotsView extends View {

	Paint dotPaint;
	/**
	 * Set as a side effect of measuring, so they are zero until the first measure pass.
	 */
	int cx, cy;// center coordinate
	final int DEFAULT_VIEW_WIDTH = 200;
	final int DEFAULT_VIEW_HEIGHT = 200;
	final int DOT_ANIM_DUR = 800;
	/**
	 * Resolved from resources when the view is constructed.
	 */
	final int DOT_COLOR = getResources().getColor(R.color.banner_blue);
	final int DOT_NUM = 4;
	/**
	 * Horizontal spacing, vertical amplitude and dot diameter, all in pixels.
	 */
	final float DOT_STEP = 40;
	final float DOT_RANGE = 5;

	final float DOT_SIZE = 10;
	ValueAnimator va;
	/**
	 * Current wave phase, written by the animator and read by onDraw.
	 */
	float dx = 0f;

	public LoadingDotsView(Context context) {
		this(context, null);
	}

	public LoadingDotsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.STROKE);
		// With a round cap, drawPoint renders a round dot whose diameter is the stroke width.
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setStrokeWidth(DOT_SIZE);
		dotPaint.setColor(DOT_COLOR);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// These results replace the sizes super.onMeasure just set.
		widthMeasureSpec = measureWidth(widthMeasureSpec);
		heightMeasureSpec = measureHeight(heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDots(canvas, dx);
	}

	// when drawDot, translate canvas to the centerX and centerY
	private void drawDots(Canvas canvas, float dx) {
		canvas.save();
		canvas.translate(cx, cy);
		for (int i = 0; i < DOT_NUM; i++) {
			drawDot(canvas, i, dx);
		}
		canvas.restore();
	}

	// draw a dot
	private void drawDot(Canvas canvas, int i, float dx) {
		// x = 40i - 80 gives -80, -40, 0 and 40 relative to the center.
		float x = DOT_STEP * i - DOT_NUM * DOT_STEP / 2;
		// i / 3 - 0.5 runs from -0.5 to 0.5, so the phase offsets span -π/2 to π/2. For example,
		// at dx = 0 dot 0 sits at sin(-π/2)·5 = -5 and dot 3 at +5.
		float y = (float) Math.sin((i / (DOT_NUM - 1.) - 0.5)
				* Math.PI + dx) * DOT_RANGE;
		canvas.drawPoint(x, y, dotPaint);
	}

	private int measureWidth(int widthMeasureSpec) {
		int result;
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// EXACTLY uses the given size. AT_MOST caps the default 200 at that size, and UNSPECIFIED
		// uses 200.
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			// WRAP_CONTENT
			result = DEFAULT_VIEW_WIDTH;
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		cx = result / 2;
		return result;
	}

	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {// WRAP_CONTENT
			result = DEFAULT_VIEW_HEIGHT;
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		cy = result / 2;
		return result;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping here keeps the endless animator from redrawing a view that is off screen.
		stopAnimator();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimator();
	}

	private void startAnimator() {
		// A new animator is made on each attach and cleared on detach, so repeated attach and
		// detach cycles do not share one.
		va = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
		va.setDuration(DOT_ANIM_DUR);
		va.setRepeatCount(ValueAnimator.INFINITE);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dx = (float) animation.getAnimatedValue();
				// postInvalidate can be called from any thread.
				postInvalidate();
			}
		});
		va.start();
	}

	private void stopAnimator() {
		if (va != null && va.isRunning()) {
			va.cancel();
		}
		va = null;
	}
}
