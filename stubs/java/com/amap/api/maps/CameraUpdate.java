/*
 * Stand-in for com.amap.api.maps.CameraUpdate of the AMap map SDK: one camera change (a new centre or
 * a new zoom level), made by CameraUpdateFactory and applied by AMap.moveCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng center;
	/** NaN when the zoom stays. */
	final float zoom;

	CameraUpdate(LatLng center, float zoom) {
		this.center = center;
		this.zoom = zoom;
	}
}
