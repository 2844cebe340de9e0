/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK: a plain view that draws its
 * BaiduMap (camera, markers, my-location dot) and passes taps and drags to it. Paused, it ignores
 * touches; destroyed, it drops the map's overlays and listeners and draws nothing more.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import stub.geo.MapState;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private boolean paused;
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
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
