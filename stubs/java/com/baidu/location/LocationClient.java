/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK: after start() it reports
 * the stand-in device's fixed position (stub.geo.Places.here()) to the registered listeners on the
 * main looper, once, or every scanSpan milliseconds while started when the option's scanSpan is
 * 1000 or more. The city is given only when the option asks for the address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import stub.geo.Places;

public class LocationClient {
	private final Handler mainHandler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			Places.Fix fix = Places.here();
			BDLocation location = new BDLocation(fix.lat, fix.lng, fix.radius,
					option.isNeedAddress ? fix.city : null);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(report);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(report);
	}
}
