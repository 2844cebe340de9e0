/*
 * Lets a fragment handle the back key itself instead of MainActivity.
 */
package com.dorvivan.doctor.cloud.clinic;

/**
 * @Title: BackPressedListener.java
 * @Description: 进行返回监听回调
 */
public interface BackPressedListener {
	void onBackPressed();
}
