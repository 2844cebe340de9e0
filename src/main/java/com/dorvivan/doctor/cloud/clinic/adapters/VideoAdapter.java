/*
 * Lists video consultation orders with each patient's name, the order date and the booked time
 * span, and lets a row open either a video call or the order's details. Rows are recycled through
 * a holder kept in the view tag, and the click listeners are set again on each bind so they
 * capture the data at the row's current position.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.dorvivan.doctor.cloud.clinic.chat.activity.VideoCallActivity;
import com.dorvivan.doctor.cloud.clinic.model.VideoDataModel;
import com.dorvivan.doctor.cloud.clinic.ui.home.video.VideoDetailActivity;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<VideoDataModel.VideoData> datas;
	private Context context;

	public VideoAdapter(Context context, List<VideoDataModel.VideoData> datas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.video_reception_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.btnStartVideo = (Button) convertView
					.findViewById(R.id.btnStartVideo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VideoDataModel.VideoData data = datas.get(position);
		holder.tvName.setText(data.username);
		holder.tvDate.setText(data.create_date);
		// The span ends at the start time plus 20 minutes per unit of num, with a null or empty
		// num counted as zero: "14:00" with num "2" gives 840 + 40 = 880 minutes, shown as "14:00
		// - 14:40". time_id must contain a colon with numeric parts, or parsing throws.
		int num = 0;
		if (data.num != null && !data.num.isEmpty())
			num = Integer.parseInt(data.num);
		int endTime = Integer.parseInt(data.time_id.split(":")[0]) * 60
				+ Integer.parseInt(data.time_id.split(":")[1]) + num * 20;
		holder.tvTime.setText(data.time_id + " - " + String.format("%02d", endTime / 60)
				+ ":" + String.format("%02d", endTime % 60));

		holder.btnStartVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the chat connection is down, a login is requested for the current account,
				// but the call screen is started right after without waiting on it. The peer is
				// addressed as "user" followed by the order's uid, and isComingCall is passed as
				// false.
				if (!EMChatManager.getInstance().isConnected()) {
					Utils.loginByHuanxin(null, PrefController.getAccount().id, false);
				}
				context.startActivity(new Intent(context, VideoCallActivity.class)
						.putExtra("isComingCall", false).putExtra("username", "user" + data.uid));
			}
		});
		// Tapping the row outside the button opens the detail screen for this order, keyed by its
		// uid and its id passed as order_id.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, VideoDetailActivity.class).putExtra("uid", data.uid).putExtra("order_id", data.id));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvDate;
		TextView tvTime;
		Button btnStartVideo;
	}
}
