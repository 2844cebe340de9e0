/*
 * Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK: a position fix (an
 * android.location.Location) with its city, address and error state.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String city;
	private final String address;
	/**
	 * Always error code 0 here; the SDK sets a nonzero code when a fix fails.
	 */
	private final AMapLocException exception = new AMapLocException();

	AMapLocation(String provider, double latitude, double longitude, float accuracy, String city, String address) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		setAccuracy(accuracy);
		setTime(System.currentTimeMillis());
		this.city = city;
		this.address = address;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}
}
