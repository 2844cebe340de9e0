/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK: the map object of a MapView. It
 * keeps the camera, the markers and the my-location data in memory, redraws its view when they
 * change, and turns a tap on the view into a marker click or a map click.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import stub.geo.MapState;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** The SDK opens on Beijing at zoom 12. */
	final MapState state = new MapState(39.915, 116.404, 12f);
	private final MapView view;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		state.setMyLocationShown(enabled);
		view.postInvalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		// Direction is dropped here, so no heading shows, unlike the SDK's my-location layer.
		state.setMyLocation(data.latitude, data.longitude, data.accuracy);
		view.postInvalidate();
	}

	/** Applies the change; the stand-in does not animate, so the map is at once where the animation would end. */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		apply(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/** Removes every overlay (the my-location layer stays). */
	public void clear() {
		state.clearPins();
		view.postInvalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.addTo(this);
		view.postInvalidate();
		return overlay;
	}

	private void apply(MapStatusUpdate update) {
		if (update.center != null) {
			state.setCenter(update.center.latitude, update.center.longitude);
		}
		if (update.zoomDelta != 0f) {
			state.setZoom(state.getZoom() + update.zoomDelta);
		}
		if (update.bounds != null) {
			state.fit(update.bounds.southwest.latitude, update.bounds.southwest.longitude,
					update.bounds.northeast.latitude, update.bounds.northeast.longitude,
					view.getWidth(), view.getHeight());
		}
		view.postInvalidate();
	}

	/** A tap on the view: a marker under it goes to the marker listener, otherwise the map listener gets the position. */
	void tap(float x, float y) {
		MapState.Pin pin = state.pinAt(x, y, view.getWidth(), view.getHeight(),
				view.getResources().getDisplayMetrics().density);
		if (pin != null && markerClickListener != null
				&& markerClickListener.onMarkerClick((Marker) pin.owner)) {
			return;
		}
		if (mapClickListener != null) {
			double[] p = state.positionAt(x, y, view.getWidth(), view.getHeight());
			mapClickListener.onMapClick(new LatLng(p[0], p[1]));
		}
	}

	/** The view is destroyed: overlays and listeners go. */
	void release() {
		state.clearPins();
		mapClickListener = null;
		markerClickListener = null;
	}
}
