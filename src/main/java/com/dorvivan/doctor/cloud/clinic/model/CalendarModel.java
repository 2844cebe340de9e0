/*
 * A single calendar day held as three strings, which the two methods only join. Whatever form the
 * caller passes in appears unchanged in both results.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * @ClassName: CalendarModel
 * @Description: 日历中的一天（年、月、日均不补零）
 *
 */
public class CalendarModel {
	public String year;
	public String month;
	public String day;

	public CalendarModel(String year, String month, String day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * 日期字符串，格式 yyyy-M-d，如 "2015-3-7"
	 */
	public String getString() {
		return year + "-" + month + "-" + day;
	}

	/**
	 * 日历标题显示的年月，如 "2015年3月"
	 */
	public String getMonthDay() {
		return year + "年" + month + "月";
	}
}
