/*
 * Binds patient video appointments to rows showing the appointment time and status, reusing each
 * inflated row through a holder kept in its tag. A record whose time and status are both null
 * shows the no-data text.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.PatientVideoModel;
import com.dorvivan.yiyuntong.R;

public class PatientDetailsVideoAdapter extends CommonListAdapter<PatientVideoModel>{
	private Context mContext;
	
	public PatientDetailsVideoAdapter(Context context) {
		this.mContext = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.patient_video_item, null);
			viewHolder.rlVideo = (RelativeLayout) convertView.findViewById(R.id.rlVideo);
			viewHolder.tvVideoCreateTime = (TextView) convertView.findViewById(R.id.video_time);
			viewHolder.tvVideoStatus = (TextView) convertView.findViewById(R.id.video_status);
			viewHolder.tvNotData = (TextView) convertView.findViewById(R.id.not_data_video);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PatientVideoModel model = dataSource.get(position);
		// The placeholder is toggled both ways because recycled rows keep their last visibility;
		// the texts below are still set, so null fields clear whatever the row showed before.
		if(model.appointment_time == null && model.status == null) {
			viewHolder.tvNotData.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvNotData.setVisibility(View.GONE);
		}
		viewHolder.tvVideoCreateTime.setText(model.appointment_time);
		viewHolder.tvVideoStatus.setText(model.status);
		return convertView;
	}
	class ViewHolder {
		RelativeLayout rlVideo;
		TextView tvVideoCreateTime;
		TextView tvVideoStatus;
		TextView tvNotData;
	}
	
}
