/*
 * Leap-year test plus month length; days takes the leap flag from isBissextile rather than a year.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

/**
 * 年份与月份天数
 */
public class YearAndDay {

	/**
	 * 是否为闰年
	 */
	public boolean isBissextile(int year) {
		// 1900 divides by 100 but not 400, so false; 2000 is true.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 某月的天数，month 为 1~12
	 */
	public int days(boolean isBissextile, int month) {
		switch (month) {
		case 2:
			return isBissextile ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		// Any other month, including out-of-range values such as 0 or 13, gives 31.
		default:
			return 31;
		}
	}
}
