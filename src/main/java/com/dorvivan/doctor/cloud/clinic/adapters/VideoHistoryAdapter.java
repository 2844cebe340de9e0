/*
 * Binds past video consultations to rows of patient name, date and time span, recycling row views
 * through a ViewHolder in the view tag. The end of the span is recomputed on every bind from the
 * start time string and the number of 20-minute units.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.model.VideoDataModel;
import com.dorvivan.yiyuntong.R;

import java.util.List;

/**
 * Lists finished video sessions: patient name, date and the booked time span.
 */
public class VideoHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<VideoDataModel.VideoData> datas;

	public VideoHistoryAdapter(Context context, List<VideoDataModel.VideoData> datas) {
		inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_video_history_adapter, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvHistoryName);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvHistoryDate);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvHistoryTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoDataModel.VideoData data = datas.get(position);
		holder.tvName.setText(data.username);
		holder.tvDate.setText(data.create_date);
		// Same slot rule as the reception list: num units of 20 minutes from time_id ("HH:mm").
		int num = 0;
		// A missing or empty num counts as zero units, so the shown end time equals the start
		// time.
		if (data.num != null && !data.num.isEmpty())
			num = Integer.parseInt(data.num);
		String[] start = data.time_id.split(":");
		// Minutes since midnight. For time_id "09:40" and num "2" this gives 9*60 + 40 + 2*20 =
		// 620.
		int endTime = Integer.parseInt(start[0]) * 60 + Integer.parseInt(start[1]) + num * 20;
		// 620 splits into 620/60 = 10 hours and 620%60 = 20 minutes, each padded to two digits, so
		// the row shows "09:40 - 10:20".
		holder.tvTime.setText(data.time_id + " - " + String.format("%02d", endTime / 60)
				+ ":" + String.format("%02d", endTime % 60));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvDate;
		TextView tvTime;
	}
}
