/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK: one change of the map's
 * status (centre, zoom step or a box to show), made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	final LatLng center;
	final float zoomDelta;
	final LatLngBounds bounds;

	MapStatusUpdate(LatLng center, float zoomDelta, LatLngBounds bounds) {
		this.center = center;
		this.zoomDelta = zoomDelta;
		this.bounds = bounds;
	}
}
