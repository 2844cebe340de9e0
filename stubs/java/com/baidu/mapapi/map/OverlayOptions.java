/*
 * Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu map SDK: the description of an
 * overlay that BaiduMap.addOverlay puts on the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** Puts the overlay this describes on the map and returns it. */
	abstract Overlay addTo(BaiduMap map);
}
