/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdateFactory of the Baidu map SDK.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

	/** Centres the map on the position. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, 0f, null);
	}

	/** Changes the zoom level by the given amount. */
	public static MapStatusUpdate zoomBy(float amount) {
		return new MapStatusUpdate(null, amount, null);
	}

	/** Shows the whole box. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, 0f, bounds);
	}
}
