/*
 * Wheel adapter over an array: the item count is the array length and each text is the element
 * itself or its toString.
 */
package com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.adapters;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，每项显示元素的文字
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		// CharSequence elements pass through unchanged, so styled text keeps its spans.
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
