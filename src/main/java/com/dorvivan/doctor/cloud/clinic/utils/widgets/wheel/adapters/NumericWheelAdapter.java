/*
 * Wheel adapter over an inclusive integer range, whose item texts are each value times a
 * multiplier, optionally run through String.format.
 */
package com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器：第 i 项的值为 (minValue + i) * multiplier，按 format 格式化。
 * 如 (0, 5, "%02d", "10") 显示 00、10、20、30、40、50
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private int multiplier;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		// With no format the text is Integer.toString, and the multiplier is 1.
		this(context, minValue, maxValue, null, "1");
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String multiplier) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		// Parsed once here; a non-numeric string throws NumberFormatException at construction.
		this.multiplier = Integer.parseInt(multiplier);
	}

	@Override
	protected CharSequence getItemText(int index) {
		// E.g. minValue 8, index 1, multiplier 1 and "%02d" give "09"; minValue 0, index 3 and
		// multiplier 10 give 30.
		int value = (minValue + index) * multiplier;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 0 to 5 gives 6 items.
		return maxValue - minValue + 1;
	}
}
