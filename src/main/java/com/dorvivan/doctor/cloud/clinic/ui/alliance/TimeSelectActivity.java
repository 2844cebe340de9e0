/*
 * Lets the user pick a month, day, hour and minute and returns them as one text time in the
 * current year. Each of the four NumberPickers works on indexes 0 to n-1 and shows labels from a
 * matching array. onValueChange turns each index back into the stored field. Changing the month
 * rebuilds the day picker to that month's length and resets the day to 1. Confirm formats the
 * fields and returns them with result code 3001, and the "isStart" extra only picks the title.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.utils.YearAndDay;
import com.dorvivan.yiyuntong.R;

public class TimeSelectActivity extends Activity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {

	private TextView tvActionBarLeft;
	private TextView tvActionBarRight;
	private TextView tvTitle;

	private NumberPicker monthNum;
	private NumberPicker dayNum;
	private NumberPicker hourNum;
	private NumberPicker minuteNum;

	private Time now;
	private YearAndDay yearDay;
	/**
	 * The defaults match each picker starting at index 0, because picker index v stands for
	 * value v+1, except for the minute, where it stands for v.
	 */
	private int month = 1;
	private int day = 1;
	private int hour = 1;
	private int minute = 0;

	private int nowYear;
	private int nowMonth;
	private int nowDay;
	private int nowHour;
	private int nowMinute;

	private String[] months = new String[] { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月", "12月" };
	/**
	 * Always 31 labels from "1日" to "31日"; initDay shows only the first max of them.
	 */
	private String[] days = new String[31];
	/**
	 * Index 0 shows "01:00" and index 23 shows "24:00", so the stored hour ranges from 1 to 24.
	 */
	private String[] hours = new String[] { "01:00", "02:00", "03:00", "04:00",
			"05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00", "24:00", };
	/**
	 * initData fills these as "00:00" to "00:59"; index 5 becomes "00:05" and index 42 becomes
	 * "00:42".
	 */
	private String[] minutes = new String[60];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_timeselect);
		tvActionBarLeft = (TextView) this.findViewById(R.id.tvActionBarLeft);
		tvActionBarRight = (TextView) this.findViewById(R.id.tvActionBarRight);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		monthNum = (NumberPicker) this
				.findViewById(R.id.TimeSelect_monthNum);
		dayNum = (NumberPicker) this.findViewById(R.id.TimeSelect_dayNum);
		hourNum = (NumberPicker) this.findViewById(R.id.TimeSelect_hourNum);
		minuteNum = (NumberPicker) this
				.findViewById(R.id.TimeSelect_minuteNum);

		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRight.setOnClickListener(this);

		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText("确定");
		if (getIntent().getBooleanExtra("isStart", false)) {
			tvTitle.setText("开始时间");
		} else {
			tvTitle.setText("结束时间");
		}

		now = new Time();
		now.setToNow();
		nowYear = now.year;
		nowMonth = now.month;
		nowDay = now.monthDay;
		nowHour = now.hour;
		nowMinute = now.minute;

		yearDay = new YearAndDay();

		// The labels must be built before the pickers are set up, because each picker is given its
		// array in setDisplayedValues.
		initData();
		initMonth();
		// Starts at the full 31 days; the month listener narrows it later.
		initDay(31);
		initHour();
		initMinute();
	}

	private void initData() {
		for (int i = 0; i < days.length; i++) {
			days[i] = (i + 1) + "日";
		}
		for (int i = 0; i < minutes.length; i++) {
			if (i < 10) {
				minutes[i] = "00:0" + i;
			} else {
				minutes[i] = "00:" + i;
			}
		}
	}

	private void initMonth() {
		monthNum.setOnValueChangedListener(this);
		monthNum.setDisplayedValues(months);
		monthNum.setMaxValue(months.length - 1);
		monthNum.setMinValue(0);
		monthNum.setValue(0);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value changes only by scrolling.
		monthNum.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private void initDay(int max) {
		dayNum.setOnValueChangedListener(this);
		dayNum.setDisplayedValues(days);
		// setDisplayedValues runs first with the 31-entry array, which covers any range up to 31.
		// For max 30 the range is 0 to 29, which shows "1日" to "30日".
		dayNum.setMaxValue(max - 1);
		dayNum.setMinValue(0);
		// The picker goes back to its first entry each time it is rebuilt.
		dayNum.setValue(0);
		dayNum.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private void initHour() {
		hourNum.setOnValueChangedListener(this);
		hourNum.setDisplayedValues(hours);
		hourNum.setMaxValue(hours.length - 1);
		hourNum.setMinValue(0);
		hourNum.setValue(0);
		hourNum.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private void initMinute() {
		minuteNum.setOnValueChangedListener(this);
		minuteNum.setDisplayedValues(minutes);
		minuteNum.setMaxValue(minutes.length - 1);
		minuteNum.setMinValue(0);
		minuteNum.setValue(0);
		minuteNum.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public void onClick(View v) {

		if (v == tvActionBarLeft) {
			this.finish();
		}

		if (v == tvActionBarRight) {
			// Every part but the year is padded to two digits: month 3, day 7, hour 9 and minute 5
			// give the year followed by ".03.07.09:05", and hour 24 stays "24".
			String time = nowYear
					+ "."
					+ (month < 10 ? ("0" + month) : month)
					+ "."
					+ (day < 10 ? ("0" + day) : day)
					+ "."
					+ (hour < 10 ? ("0" + hour) : hour)
					+ ":"
					+ (minute < 10 ? ("0" + minute) : minute);
			Intent intent = new Intent(this, PublishActivityFragment.class);
			intent.putExtra("time", time);
			setResult(RESULT_TIME_SELECT, intent);
			finish();
		}

	}

	/**
	 * Result code returned with the "time" extra when the user confirms.
	 */
	static final int RESULT_TIME_SELECT = 3001;

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker.equals(monthNum)) {
			month = newVal + 1;

			// The day count is whatever YearAndDay.days gives for the current year's isBissextile
			// result and the month (1-12). The year is always nowYear, since no year picker
			// exists.
			initDay(yearDay.days(yearDay.isBissextile(nowYear), month));
			// the day picker was reset to its first entry
			day = 1;
		}

		if (picker.equals(dayNum)) {
			day = newVal + 1;
		}

		if (picker.equals(hourNum)) {
			// Index 23 maps to hour 24, matching the "24:00" label.
			hour = newVal + 1;
		}

		if (picker.equals(minuteNum)) {
			// Minutes are the only field stored as the raw index, from 0 to 59.
			minute = newVal;
		}
	}
}
