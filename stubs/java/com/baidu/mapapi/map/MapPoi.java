/*
 * Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu map SDK: a point of interest of the base
 * map, the argument of BaiduMap.OnMapClickListener.onMapPoiClick. The stand-in map draws no base-map
 * POIs, so a tap always reports onMapClick and no MapPoi is ever made.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
