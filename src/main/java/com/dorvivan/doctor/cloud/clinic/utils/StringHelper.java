/*
 * A lazily created singleton that holds input checks for blank text, phone numbers and password
 * length.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

/**
 * 输入校验：空串、手机号、密码格式
 */
public class StringHelper {

	private static StringHelper instance;

	private StringHelper() {
	}

	public static synchronized StringHelper getInstance() {
		if (instance == null) {
			instance = new StringHelper();
		}
		return instance;
	}

	/**
	 * null、"" 或只有空白时为空
	 */
	public boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为手机号：11 位数字，以 1 开头。mobileOnly 为 false 时也接受固定电话（可带区号）
	 */
	public boolean isPhoneNumber(String number, boolean mobileOnly) {
		if (number == null) {
			return false;
		}
		// matches must cover the whole string, so 11 digits starting with 1 pass, while a leading
		// + or inner spaces fail.
		if (number.matches("1\\d{10}")) {
			return true;
		}
		// A landline is 7 or 8 digits, optionally after an area code of 0 plus 2 or 3 digits,
		// which may be followed by a hyphen.
		return !mobileOnly && number.matches("(0\\d{2,3}-?)?\\d{7,8}");
	}

	/**
	 * 密码为 6~16 位
	 */
	public boolean isPswd(String pswd) {
		// Only the length is checked, and any characters are allowed.
		return pswd != null && pswd.length() >= 6 && pswd.length() <= 16;
	}
}
