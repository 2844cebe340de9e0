/*
 * Stand-in for com.amap.api.maps.model.Marker of the AMap map SDK: a marker shown on a map until
 * remove() takes it off.
 */
package com.amap.api.maps.model;

import android.view.View;

import stub.geo.MapState;

public class Marker {
	private final MapState state;
	private final View view;

	/** Made by AMap.addMarker: the map's state holding the marker and the view that shows it. */
	public Marker(MapState state, View view) {
		this.state = state;
		this.view = view;
	}

	public void remove() {
		state.removePinOf(this);
		view.postInvalidate();
	}
}
