// Stand-in for the unserved vipulasri TimelineView (1.0.x): a round marker with line halves above and below it, as a list row's timeline.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
	/** Line types: which halves of the line a row shows. */
	public static final int NORMAL = 0;
	public static final int START = 1;
	public static final int END = 2;
	public static final int ONLYONE = 3;

	private int lineType = NORMAL;
	private int markerColor = 0xFF1FC9D4;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TimelineView(Context context) {
		this(context, null);
	}

	public TimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The line type of row position in a list of totalSize rows. */
	public static int getTimeLineViewType(int position, int totalSize) {
		if (totalSize == 1) {
			return ONLYONE;
		} else if (position == 0) {
			return START;
		} else if (position == totalSize - 1) {
			return END;
		}
		return NORMAL;
	}

	public void initLine(int viewType) {
		lineType = viewType;
		invalidate();
	}

	public void setMarkerColor(int color) {
		markerColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(2 * density);
		if (lineType == NORMAL || lineType == END) {
			canvas.drawLine(cx, 0, cx, cy - radius, paint);
		}
		if (lineType == NORMAL || lineType == START) {
			canvas.drawLine(cx, cy + radius, cx, getHeight(), paint);
		}
		paint.setColor(markerColor);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
