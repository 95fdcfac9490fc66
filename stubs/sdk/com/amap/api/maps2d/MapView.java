// Stand-in for the unserved AMap 2D map SDK: a plain view that draws the map's circles and markers on a blank ground (no tiles).
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws circles, markers and the own-position dot on a plain background with no map tiles, and
 * pans only by a one-finger drag; the AMap SDK's view shows tiles and also zooms by pinch and
 * double tap.
 */
public class MapView extends FrameLayout {
	private static final float TILE = 256;
	private static final float DEFAULT_MARKER_RADIUS = 12;

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFF2EFE9);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AMap getMap() {
		return map;
	}

	/** The map counts as loaded once the view has run its first posted work. */
	public void onCreate(Bundle savedInstanceState) {
		post(new Runnable() {
			@Override
			public void run() {
				map.onLoaded();
			}
		});
	}

	/**
	 * Does nothing here, while the SDK's MapView resumes its rendering in onResume; onPause
	 * likewise does nothing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/** Nothing to keep: the map state lives in the view until it is destroyed. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.onDestroy();
	}

	private double worldSize() {
		return TILE * Math.pow(2, map.getCameraPosition().zoom);
	}

	/** Web Mercator position in world pixels at the current zoom. */
	private PointF world(LatLng p) {
		double size = worldSize();
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
		double x = (p.longitude + 180) / 360 * size;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
		return new PointF((float) x, (float) y);
	}

	PointF toScreen(LatLng p) {
		PointF w = world(p);
		PointF c = world(map.getCameraPosition().target);
		return new PointF(getWidth() / 2f + w.x - c.x, getHeight() / 2f + w.y - c.y);
	}

	LatLng fromScreen(float x, float y) {
		PointF c = world(map.getCameraPosition().target);
		double size = worldSize();
		double wx = c.x + x - getWidth() / 2f;
		double wy = c.y + y - getHeight() / 2f;
		double n = Math.PI - 2 * Math.PI * wy / size;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / size * 360 - 180);
	}

	private float metresToPixels(double metres, double latitude) {
		double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(latitude)) / worldSize();
		return (float) (metres / metresPerPixel);
	}

	/** The marker's icon rectangle on screen; the icon's bottom centre sits on the position. */
	RectF markerBounds(Marker marker) {
		PointF p = toScreen(marker.getPosition());
		Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
		if (icon == null) {
			return new RectF(p.x - DEFAULT_MARKER_RADIUS, p.y - 2 * DEFAULT_MARKER_RADIUS, p.x + DEFAULT_MARKER_RADIUS, p.y);
		}
		return new RectF(p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), p.x + icon.getWidth() / 2f, p.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CircleOptions circle : map.circles) {
			if (circle.getCenter() == null) continue;
			PointF p = toScreen(circle.getCenter());
			float r = metresToPixels(circle.getRadius(), circle.getCenter().latitude);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circle.getFillColor());
			canvas.drawCircle(p.x, p.y, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(circle.getStrokeColor());
			paint.setStrokeWidth(circle.getStrokeWidth());
			canvas.drawCircle(p.x, p.y, r, paint);
		}
		List<Marker> sorted = new ArrayList<>(map.markers);
		Collections.sort(sorted, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return Float.compare(a.getZIndex(), b.getZIndex());
			}
		});
		for (Marker marker : sorted) {
			if (!marker.isVisible() || marker.getPosition() == null) continue;
			RectF r = markerBounds(marker);
			Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
			if (icon != null) {
				canvas.drawBitmap(icon, r.left, r.top, null);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.RED);
				canvas.drawCircle(r.centerX(), r.centerY(), DEFAULT_MARKER_RADIUS, paint);
			}
		}
		drawMyLocation(canvas);
	}

	private void drawMyLocation(Canvas canvas) {
		if (map.myLocation == null) return;
		LatLng at = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
		PointF p = toScreen(at);
		if (map.myLocationStyle != null) {
			float r = metresToPixels(map.myLocation.getAccuracy(), at.latitude);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(map.myLocationStyle.getRadiusFillColor());
			canvas.drawCircle(p.x, p.y, r, paint);
			if (map.myLocationStyle.getStrokeWidth() > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(map.myLocationStyle.getStrokeColor());
				paint.setStrokeWidth(map.myLocationStyle.getStrokeWidth());
				canvas.drawCircle(p.x, p.y, r, paint);
			}
		}
		BitmapDescriptor d = map.myLocationStyle != null ? map.myLocationStyle.getMyLocationIcon() : null;
		Bitmap icon = d != null ? d.getBitmap(getContext()) : null;
		if (icon != null) {
			Matrix m = new Matrix();
			m.postTranslate(-icon.getWidth() / 2f, -icon.getHeight() / 2f);
			m.postRotate(map.myLocationRotateAngle);
			m.postTranslate(p.x, p.y);
			canvas.drawBitmap(icon, m, null);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF3A8CFF);
			canvas.drawCircle(p.x, p.y, DEFAULT_MARKER_RADIUS / 2, paint);
		}
	}

	/** Places the open info window above its marker's icon. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (map.infoView != null && map.infoMarker != null && map.infoView.getParent() == this) {
			RectF r = markerBounds(map.infoMarker);
			int w = map.infoView.getMeasuredWidth();
			int h = map.infoView.getMeasuredHeight();
			int l = (int) (r.centerX() - w / 2f);
			int t = (int) (r.top - h);
			map.infoView.layout(l, t, l + w, t + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first pointer is read, so a second finger never zooms the map as a pinch does
		// in the SDK.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
						&& Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// The ground follows the finger, so the centre moves the other way.
					CameraPosition c = map.getCameraPosition();
					LatLng target = fromScreen(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
					map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing), false);
					lastX = event.getX();
					lastY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					map.onCameraSettled();
				} else {
					map.onTap(event.getX(), event.getY());
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					map.onCameraSettled();
				}
				dragging = false;
				return true;
		}
		return super.onTouchEvent(event);
	}
}
