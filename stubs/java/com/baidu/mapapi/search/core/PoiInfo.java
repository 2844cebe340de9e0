/*
 * Stand-in for com.baidu.mapapi.search.core.PoiInfo of the Baidu search SDK: one place found by a
 * POI search, with the fields the app and the PoiOverlay stand-in read.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String uid;
	public LatLng location;
}
