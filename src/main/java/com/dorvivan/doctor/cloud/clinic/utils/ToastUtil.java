/*
 * Shows short toasts using the application Context taken from DoctorApplication, so callers need
 * no Activity to show one.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;

/**
 * 提示框，使用应用的 Context
 */
public class ToastUtil {

	public static void showToast(String msg) {
		Toast.makeText(DoctorApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId) {
		Toast.makeText(DoctorApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 居中显示的提示框，显示后返回
	 */
	public static Toast customToast(String msg) {
		Toast toast = Toast.makeText(DoctorApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// The toast is returned so the caller can cancel it before it times out.
		return toast;
	}
}
