/*
 * Static string checks that accept null. Unlike StringHelper.isEmpty, text of only whitespace
 * counts as non-empty here.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 两个字符串是否相等，两个都为 null 时相等
	 */
	public static boolean isEquals(String actual, String expected) {
		if (actual == null) {
			return expected == null;
		}
		return actual.equals(expected);
	}
}
