// Stand-in for the unserved AMap 2D map SDK: converts Baidu (BD-09) coordinates to AMap's (GCJ-02).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		BAIDU
	}

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private CoordType from;
	private LatLng source;

	public CoordinateConverter from(CoordType type) {
		this.from = type;
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		this.source = latLng;
		return this;
	}

	/** The converted point; null without a coordinate, the point itself without a source type. */
	public LatLng convert() {
		if (source == null || from != CoordType.BAIDU) {
			return source;
		}
		// Undo Baidu's offset of its GCJ-02 input: shift back, then remove the radius and angle terms.
		double x = source.longitude - 0.0065;
		double y = source.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
