// Stand-in for the unserved AMap 2D map SDK: a change to apply to the map camera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;

	/** A null target or zoom keeps the camera's current one. */
	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition camera) {
		return new CameraPosition(target != null ? target : camera.target,
				zoom != null ? zoom : camera.zoom, camera.tilt, camera.bearing);
	}
}
