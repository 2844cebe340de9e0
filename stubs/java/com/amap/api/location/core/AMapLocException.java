/*
 * Stand-in for com.amap.api.location.core.AMapLocException of the AMap location SDK: the error state
 * of a fix; code 0 means the fix is good.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException() {
		this.errorCode = 0;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
