/*
 * Stand-in for com.baidu.mapapi.search.poi.PoiSearch of the Baidu search SDK: searches the small list
 * of places shipped with the stand-in (stub.geo.Places), a detail search answers with the place of
 * that id, and each result goes to the listener on the main looper. After destroy() no result is
 * delivered.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import stub.geo.Places;

public class PoiSearch {
	private final Handler mainHandler;
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	PoiSearch() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Places in option's city whose name or address holds its keyword. */
	public boolean searchInCity(PoiCitySearchOption option) {
		if (destroyed) {
			return false;
		}
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Places.Place p : Places.search(option.keyword, option.city)) {
			// Only uid and location are filled here, whereas the SDK's PoiInfo also gives name,
			// address and city.
			PoiInfo info = new PoiInfo();
			info.uid = p.uid;
			info.location = new LatLng(p.lat, p.lng);
			found.add(info);
		}
		final PoiResult result = new PoiResult(found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, found);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		if (destroyed) {
			return false;
		}
		Places.Place p = Places.byUid(option.poiUid);
		final PoiDetailResult result = p == null
				? new PoiDetailResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null)
				: new PoiDetailResult(SearchResult.ERRORNO.NO_ERROR, p.name, p.address, new LatLng(p.lat, p.lng));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
