/*
 * Wheel adapter that renders every item as a single-line, centred TextView. It fills the view with
 * the subclass's getItemText and reuses any TextView that the wheel passes back. Observers are
 * kept in a DataSetObservable, which throws if the same observer is registered twice.
 */
package com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字显示每一项的滚轮适配器，子类只需给出项数和每项的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int TEXT_COLOR = 0xFF333333;
	private static final int TEXT_SIZE = 20;// sp
	private static final int TEXT_PADDING = 8;// dp

	protected Context context;
	private DataSetObservable dataSetObservable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the range gives null, which WheelView skips when measuring and drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		// The blank item keeps the same style and padding, so empty slots past the ends are as
		// tall as real items.
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	private TextView getTextView(View convertView) {
		// Only a TextView is reused; any other convertView is replaced with a new styled view.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		view.setTextColor(TEXT_COLOR);
		// Size in sp, so it follows the user's font scale and with it the measured row height.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		// Turns 8 dp into rounded pixels on all sides; e.g. density 3 gives 24 px, which counts
		// toward each item's height.
		int padding = (int) (TEXT_PADDING * context.getResources().getDisplayMetrics().density + 0.5f);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}
}
