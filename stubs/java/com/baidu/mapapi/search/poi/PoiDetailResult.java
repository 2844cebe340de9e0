/*
 * Stand-in for com.baidu.mapapi.search.poi.PoiDetailResult of the Baidu search SDK: the outcome of a
 * detail search for one place (the app reads nothing from it).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	PoiDetailResult(ERRORNO error) {
		this.error = error;
	}
}
