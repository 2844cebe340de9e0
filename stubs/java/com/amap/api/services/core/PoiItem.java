/*
 * Stand-in for com.amap.api.services.core.PoiItem of the AMap search SDK: one place found by a POI
 * search.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private final String cityName;
	private final String adName;
	private final String adCode;
	private final String provinceName;

	/** Made by the search: id, position, name, address, city, district, district code, province. */
	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String cityName,
			String adName, String adCode, String provinceName) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
		this.cityName = cityName;
		this.adName = adName;
		this.adCode = adCode;
		this.provinceName = provinceName;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getProvinceName() {
		return provinceName;
	}
}
