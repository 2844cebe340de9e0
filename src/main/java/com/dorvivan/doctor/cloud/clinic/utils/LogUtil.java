/*
 * Wraps android.util.Log so that each instance writes info lines and exceptions under the one tag
 * it was built with.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.util.Log;

/**
 * 带固定标签的日志
 */
public class LogUtil {

	private String tag;

	public LogUtil(String tag) {
		this.tag = tag;
	}

	public void i(String msg) {
		Log.i(tag, msg);
	}

	public void e(Exception e) {
		Log.e(tag, e.toString(), e);
	}
}
