/*
 * Stand-in for com.amap.api.maps.UiSettings of the AMap map SDK: the map's control settings. The app
 * only fetches it from AMap.getUiSettings() and changes none.
 */
package com.amap.api.maps;

/**
 * No setters, unlike the SDK's class.
 */
public class UiSettings {
}
