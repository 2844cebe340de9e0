/*
 * Stand-in for com.baidu.mapapi.map.MarkerOptions of the Baidu map SDK: icon, position and z-order of
 * a marker to add.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import stub.geo.MapState;

public final class MarkerOptions extends OverlayOptions {
	private BitmapDescriptor icon;
	private LatLng position;
	private int zIndex;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay addTo(BaiduMap map) {
		if (position == null) {
			throw new IllegalStateException("marker position not set");
		}
		Marker marker = new Marker();
		map.state.addPin(new MapState.Pin(position.latitude, position.longitude,
				icon == null ? 0 : icon.resId, zIndex, marker));
		return marker;
	}
}
