/*
 * Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK: an Android
 * LocationListener that also takes AMap fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
