/*
 * Stand-in for com.baidu.mapapi.map.Overlay of the Baidu map SDK: what BaiduMap.addOverlay returns.
 * Markers are the only overlays the app adds.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
