/*
 * Stand-in for com.amap.api.maps.model.MarkerOptions of the AMap map SDK: the position of a marker to
 * add. AMap.addMarker copies it, so the same options may be moved and added again.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
