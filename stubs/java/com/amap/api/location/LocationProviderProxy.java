/*
 * Stand-in for com.amap.api.location.LocationProviderProxy of the AMap location SDK: the provider
 * names.
 */
package com.amap.api.location;

public class LocationProviderProxy {
	/** Network (and GPS when enabled) positioning by AMap. */
	public static final String AMapNetwork = "lbs";
}
