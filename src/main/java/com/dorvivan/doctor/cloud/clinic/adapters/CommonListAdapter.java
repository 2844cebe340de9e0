/*
 * Generic base adapter whose count, items and ids all come from the public dataSource list.
 * Subclasses only write getView, and callers edit dataSource directly and then call
 * notifyDataSetChanged.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the public dataSource; subclasses fill it and build the rows in getView.
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

	public List<T> dataSource = new ArrayList<T>();

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public T getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
