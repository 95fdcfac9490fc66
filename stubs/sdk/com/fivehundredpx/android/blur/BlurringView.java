// Stand-in for the unserved 500px BlurringView: draws a blurred, dimmed copy of the part of another view that lies under it.
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
	/** The copy is drawn this many times smaller and scaled back up, which blurs it. */
	private static final int DOWNSAMPLE = 8;
	private static final int DIM_COLOR = 0x66FFFFFF;

	private View blurredView;
	private boolean drawing;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int[] myLocation = new int[2];
	private final int[] blurredLocation = new int[2];

	public BlurringView(Context context) {
		this(context, null);
	}

	public BlurringView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlurredView(View blurredView) {
		this.blurredView = blurredView;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The blurred view may contain this view; drawing it then comes back here.
		if (blurredView == null || drawing || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int w = Math.max(1, getWidth() / DOWNSAMPLE);
		int h = Math.max(1, getHeight() / DOWNSAMPLE);
		Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas smallCanvas = new Canvas(small);
		getLocationInWindow(myLocation);
		blurredView.getLocationInWindow(blurredLocation);
		smallCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
		smallCanvas.translate(blurredLocation[0] - myLocation[0] - blurredView.getScrollX(), blurredLocation[1] - myLocation[1] - blurredView.getScrollY());
		drawing = true;
		try {
			blurredView.draw(smallCanvas);
		} finally {
			drawing = false;
		}
		canvas.save();
		canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
		canvas.drawBitmap(small, 0, 0, paint);
		canvas.restore();
		canvas.drawColor(DIM_COLOR);
		small.recycle();
	}
}
