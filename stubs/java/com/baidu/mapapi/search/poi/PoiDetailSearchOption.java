/*
 * Stand-in for com.baidu.mapapi.search.poi.PoiDetailSearchOption of the Baidu search SDK: the id of
 * the place whose details are wanted.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
	String poiUid;

	public PoiDetailSearchOption poiUid(String poiUid) {
		this.poiUid = poiUid;
		return this;
	}
}
