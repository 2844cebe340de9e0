/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeQuery of the AMap search SDK: an address or place
 * name to find, in a city ("" for any).
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
