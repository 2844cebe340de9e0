/*
 * Stand-in for com.amap.api.maps.AMap of the AMap map SDK: the map object of a MapView. It keeps the
 * camera and the markers in memory, redraws its view when they change and reports a tap on the view
 * as a map click with the position under the finger.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import stub.geo.MapState;

public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	/** The SDK opens on Beijing at zoom 10. */
	final MapState state = new MapState(39.90923, 116.397428, 10f);
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener mapClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.center != null) {
			state.setCenter(update.center.latitude, update.center.longitude);
		}
		if (!Float.isNaN(update.zoom)) {
			state.setZoom(update.zoom);
		}
		view.postInvalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		LatLng p = options.getPosition();
		if (p == null) {
			throw new IllegalStateException("marker position not set");
		}
		Marker marker = new Marker(state, view);
		state.addPin(new MapState.Pin(p.latitude, p.longitude, 0, 0, marker));
		view.postInvalidate();
		return marker;
	}

	/** A tap on the view: the listener gets the position under it. */
	void tap(float x, float y) {
		if (mapClickListener != null) {
			double[] p = state.positionAt(x, y, view.getWidth(), view.getHeight());
			mapClickListener.onMapClick(new LatLng(p[0], p[1]));
		}
	}

	/** The view is destroyed: markers and the listener go. */
	void release() {
		state.clearPins();
		mapClickListener = null;
	}
}
