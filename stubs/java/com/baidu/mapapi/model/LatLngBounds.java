/*
 * Stand-in for com.baidu.mapapi.model.LatLngBounds of the Baidu map SDK: the box around a set of
 * positions, built with its Builder (used by the PoiOverlay stand-in to zoom to its results).
 */
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static final class Builder {
		private double north = -90, south = 90, east = -180, west = 180;
		private boolean any;

		public Builder include(LatLng point) {
			north = Math.max(north, point.latitude);
			south = Math.min(south, point.latitude);
			east = Math.max(east, point.longitude);
			west = Math.min(west, point.longitude);
			any = true;
			return this;
		}

		public LatLngBounds build() {
			if (!any) {
				throw new IllegalStateException("no position included");
			}
			return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
