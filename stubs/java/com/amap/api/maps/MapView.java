/*
 * Stand-in for com.amap.api.maps.MapView of the AMap map SDK: a plain view that draws its AMap (camera
 * and markers) and passes taps and drags to it. onCreate restores the camera that
 * onSaveInstanceState saved; paused, the view ignores touches; destroyed, it drops the map's markers
 * and listener and draws nothing more.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import stub.geo.MapState;

public class MapView extends View {
	private static final String KEY_LAT = "stub.amap.camera.lat";
	private static final String KEY_LNG = "stub.amap.camera.lng";
	private static final String KEY_ZOOM = "stub.amap.camera.zoom";

	private final AMap map = new AMap(this);
	private boolean paused;
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			map.state.setCenter(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
			map.state.setZoom(savedInstanceState.getFloat(KEY_ZOOM));
		}
		invalidate();
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putDouble(KEY_LAT, map.state.getCenterLat());
		outState.putDouble(KEY_LNG, map.state.getCenterLng());
		outState.putFloat(KEY_ZOOM, map.state.getZoom());
	}

	public void onDestroy() {
		destroyed = true;
		map.release();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!destroyed) {
			map.state.draw(canvas, getWidth(), getHeight(), getResources());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paused || destroyed) {
			return super.onTouchEvent(event);
		}
		return map.state.onTouch(event, this, new MapState.TapTarget() {
			@Override
			public void onTap(float x, float y) {
				map.tap(x, y);
			}
		});
	}
}
