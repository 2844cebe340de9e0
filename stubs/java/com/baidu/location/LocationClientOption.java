/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK: how a LocationClient
 * reports fixes.
 */
package com.baidu.location;

public class LocationClientOption {
	/**
	 * Never read here, so fixes ignore openGps and coorType, which the SDK honours.
	 */
	boolean openGps;
	String coorType = "gcj02";
	/** Milliseconds between fixes; below 1000 the client reports one fix only. */
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
