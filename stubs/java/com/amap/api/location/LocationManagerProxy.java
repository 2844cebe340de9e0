/*
 * Stand-in for com.amap.api.location.LocationManagerProxy of the AMap location SDK: reports the
 * stand-in device's fixed position (stub.geo.Places.here()) to each requesting listener on the main
 * looper: once when minTime is -1 (or not positive), otherwise every minTime milliseconds (at least
 * 1000) until removeUpdates or destory.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import stub.geo.Places;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final Handler mainHandler;
	private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	/**
	 * minDistance is ignored here, whereas the SDK skips updates for moves shorter than it.
	 */
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable report = new Runnable() {
			@Override
			public void run() {
				if (requests.get(listener) != this) {
					return;
				}
				if (minTime > 0) {
					mainHandler.postDelayed(this, Math.max(minTime, 1000));
				} else {
					requests.remove(listener);
				}
				Places.Fix fix = Places.here();
				listener.onLocationChanged(new AMapLocation(provider, fix.lat, fix.lng, fix.radius, fix.city,
						fix.address));
			}
		};
		requests.put(listener, report);
		mainHandler.post(report);
	}

	public void setGpsEnable(boolean enable) {
		// The flag is stored but never read here; in the SDK it adds GPS to positioning.
		gpsEnabled = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = requests.remove(listener);
		if (report != null) {
			mainHandler.removeCallbacks(report);
		}
	}

	/** Stops every request; the next getInstance makes a new proxy. */
	public void destory() {
		for (Runnable report : requests.values()) {
			mainHandler.removeCallbacks(report);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
