/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK: geocoding (a name
 * or address to positions) and reverse geocoding (a position to an address) over the small list of
 * places shipped with the stand-in (stub.geo.Places); each answer goes with code 0 to the listener on
 * the main looper.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import stub.geo.Places;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/** Coordinates in AMap's own system. */
	public static final String AMAP = "autonavi";

	private final Handler mainHandler;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * latLonType is ignored, unlike the SDK, which converts GPS input; the lookup runs on the
	 * calling thread, and only the callback is posted.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(Places.addressAt(
				query.point.getLatitude(), query.point.getLongitude(), query.radius)));
		final OnGeocodeSearchListener target = listener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		for (Places.Place p : Places.search(query.locationName, query.city)) {
			found.add(new GeocodeAddress(p.address, new LatLonPoint(p.lat, p.lng)));
		}
		final GeocodeResult result = new GeocodeResult(found);
		final OnGeocodeSearchListener target = listener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGeocodeSearched(result, 0);
				}
			}
		});
	}
}
