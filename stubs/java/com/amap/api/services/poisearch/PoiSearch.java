/*
 * Stand-in for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK: searches the small
 * list of places shipped with the stand-in (stub.geo.Places) by the query's keyword and city, within
 * the bound when one with a centre is set, at most a page of them, and delivers the result with
 * code 0 to the listener on the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

import stub.geo.Places;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query;
		private final String city;
		private int pageSize = 20;

		/** ctgr is the place category; the shipped places have none, so it does not narrow the search. */
		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.city = city;
		}

		public void setPageSize(int size) {
			this.pageSize = size;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	private final Handler mainHandler;
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.mainHandler = new Handler(context.getMainLooper());
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (Places.Place p : Places.search(query.query, query.city)) {
			if (found.size() >= query.pageSize) {
				break;
			}
			if (bound != null && bound.center != null && Places.distance(bound.center.getLatitude(),
					bound.center.getLongitude(), p.lat, p.lng) > bound.radiusInMeters) {
				continue;
			}
			found.add(new PoiItem(p.uid, new LatLonPoint(p.lat, p.lng), p.name, p.address, p.city, p.district,
					p.adCode, p.province));
		}
		final OnPoiSearchListener target = listener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onPoiSearched(new PoiResult(query, found), 0);
				}
			}
		});
	}
}
