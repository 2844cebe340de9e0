/*
 * Stand-in for com.baidu.mapapi.search.poi.PoiDetailResult of the Baidu search SDK: the outcome of a
 * detail search for one place, with the place's name, address and location when it was found.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private final String name;
	private final String address;
	private final LatLng location;

	PoiDetailResult(ERRORNO error, String name, String address, LatLng location) {
		this.error = error;
		this.name = name;
		this.address = address;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
