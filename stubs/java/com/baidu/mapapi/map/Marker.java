/*
 * Stand-in for com.baidu.mapapi.map.Marker of the Baidu map SDK: a marker on a BaiduMap, with the
 * extra information the app attaches to it.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public final class Marker extends Overlay {
	/**
	 * Write-only here, whereas the SDK's Marker also has getExtraInfo.
	 */
	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
