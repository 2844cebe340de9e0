/*
 * Stand-in for com.baidu.mapapi.overlayutil.PoiOverlay, the overlay helper shipped with the Baidu map
 * SDK's samples: puts one marker per place of a PoiResult on the map, zooms the map to show them all,
 * and, as the map's marker listener, reports a click on one of its markers as onPoiClick(index).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private PoiResult mPoiResult;
	private final List<Marker> markers = new ArrayList<Marker>();
	/** For each marker, the index of its place in the result's list. */
	private final List<Integer> indexes = new ArrayList<Integer>();

	public PoiOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		mPoiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	/**
	 * A second call adds markers beside those of the first. The SDK sample's
	 * OverlayManager.addToMap removes its old overlays first.
	 */
	public void addToMap() {
		if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
			return;
		}
		List<PoiInfo> all = mPoiResult.getAllPoi();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).location == null) {
				continue;
			}
			markers.add((Marker) mBaiduMap.addOverlay(new MarkerOptions().position(all.get(i).location)));
			indexes.add(i);
		}
	}

	/** Moves and zooms the map so that every place of the result shows. */
	public void zoomToSpan() {
		if (markers.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Integer i : indexes) {
			builder.include(mPoiResult.getAllPoi().get(i).location);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/** Called with the index of the clicked place; true when handled. Subclasses override it. */
	public boolean onPoiClick(int i) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int at = markers.indexOf(marker);
		if (at < 0) {
			return false;
		}
		return onPoiClick(indexes.get(at));
	}
}
