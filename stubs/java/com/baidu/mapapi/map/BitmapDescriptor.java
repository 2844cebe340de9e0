/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu map SDK: a marker image, here the
 * drawable resource it comes from.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
