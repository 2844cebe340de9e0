/*
 * Shows a grid of position titles with at most one selected: clinical titles (type 0, Clinic_data
 * items) or teaching titles (any other type, Level_data items). Taps go through updataSetStatus,
 * which only edits the selected index. The chosen name reaches the static fields of
 * SelectPositionActivity when getView draws the selected cell. Each getView call then passes both
 * static values to the hosting activity, so the context must be a SelectPositionActivity.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.model.PositionModel;
import com.dorvivan.doctor.cloud.clinic.ui.login.SelectPositionActivity;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	public List<?> list;
	public Context context;
	public List<Integer> selectlist;
	/**
	 * Must be non-null, since the type checks call equals on it.
	 */
	private Integer type;

	public GridAdapter(Context context, List<?> list, Integer type) {
		this.context = context;
		this.list = list;
		this.selectlist = new ArrayList<Integer>();
		this.type = type;

		// Both statics are reset, so building either grid also clears the other grid's choice
		// until that grid redraws its selected cell.
		SelectPositionActivity.pos_clinical = "";
		SelectPositionActivity.pos_teach = "";// 初始值为空

	}

	// 设置背景
	public void updataSetStatus(Integer position) {
		// Nothing is redrawn here; the caller must refresh the grid for backgrounds and statics to
		// follow this change.
		if (selectlist.contains(position)) {
			// position is an Integer, so this is remove(Object), deleting the stored value rather
			// than the entry at that index; tapping the selected cell thus deselects it and clears
			// its static.
			selectlist.remove(position);
			if (type.equals(0) || type == 0) {
				SelectPositionActivity.pos_clinical = "";
			} else {
				SelectPositionActivity.pos_teach = "";
			}

		} else {

			// Clearing first keeps the selection single, so a tap on a new cell replaces the old
			// one.
			selectlist.clear();
			selectlist.add(position);
		}
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_clinical, null);
			holder = new ViewHolder();
			holder.tv_clinical = (TextView) convertView.findViewById(R.id.tv_clinical);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// type == 0 unboxes; for a non-null type both checks agree.
		if (type.equals(0) || type == 0) {
			PositionModel.Clinic_data info = (PositionModel.Clinic_data) list.get(position);
			holder.tv_clinical.setText(info.name);

			if (selectlist.contains(position)) {
				// 选中添加背景
				holder.tv_clinical.setBackgroundResource(R.drawable.selected_position);
				// 临床职称的名字给服务器
				SelectPositionActivity.pos_clinical = holder.tv_clinical.getText().toString();

			} else {
				// 默认背景
				holder.tv_clinical.setBackgroundResource(R.drawable.select_pos);

			}
		} else {
			// 按type类型取出对应的带职称表的数据集合

			PositionModel.Level_data info = (PositionModel.Level_data) list.get(position);
			holder.tv_clinical.setText(info.name);

			if (selectlist.contains(position)) {
				// 选中添加背景
				holder.tv_clinical.setBackgroundResource(R.drawable.selected_position);
				// 带教教师名字给服务器
				SelectPositionActivity.pos_teach = holder.tv_clinical.getText().toString();

			} else {
				// 默认背景
				holder.tv_clinical.setBackgroundResource(R.drawable.select_pos);
			}

		}
		// Runs for every drawn cell, so the activity receives the current pair of names on each
		// redraw.
		System.out.println("选择职称-GridAdapter117行---" + SelectPositionActivity.pos_clinical + "\t\t"
				+ SelectPositionActivity.pos_teach);
		((SelectPositionActivity)context).getAllPos(SelectPositionActivity.pos_clinical, SelectPositionActivity.pos_teach);

		return convertView;
	}

	private class ViewHolder {

		public TextView tv_clinical;
	}
	
}
