/*
 * Stand-in for com.amap.api.services.poisearch.PoiItemDetail of the AMap search SDK: a place with its
 * details, the argument of OnPoiSearchListener.onPoiItemDetailSearched. The app never asks for
 * details, so the stand-in search makes none.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

	public PoiItemDetail(String poiId, LatLonPoint latLonPoint, String title, String snippet, String cityName,
			String adName, String adCode, String provinceName) {
		super(poiId, latLonPoint, title, snippet, cityName, adName, adCode, provinceName);
	}
}
