/*
 * Binds each admission record from the inherited data list to a row showing the patient's photo,
 * name, disease, sex, age, description, duration and fee. A single ViewHolder field is reused:
 * getView points it at a new holder for fresh rows or at the tag of a recycled row, and
 * createItemView then fills that current holder, so it must run after the holder is created. Rows
 * whose status is not the finished text get a button that opens the video call screen for the
 * patient's user name.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.chat.activity.VideoCallActivity;
import com.dorvivan.doctor.cloud.clinic.model.AdmissionModel;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

public class AdmissionsAdapter extends CommonListAdapter<AdmissionModel> {

	private Context mContext;
	/**
	 * Holds the holder of the row being bound; it is overwritten on every getView call, so it is
	 * only meaningful inside one bind.
	 */
	private ViewHolder viewHolder;
	private int type;

	public AdmissionsAdapter(Context context, int type) {
		this.type = type;
		this.mContext = context;
	}
	
	public AdmissionsAdapter(Context context) {
		this.mContext = context;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adminssions_records, null);
			createItemView(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		model = dataSource.get(position);
		
		viewHolder.tvVideoTime.setText(model.create_time);
		viewHolder.tvWaitVideo.setText(model.status);
		// Only the exact finished-status text disables the call button; any other status,
		// including an unknown one, offers to start a video.
		if(model.status.equals("已完成")){
			viewHolder.tvStartVideo.setText("完成视频");
			// a recycled row may still carry the call listener of another item
			viewHolder.tvStartVideo.setOnClickListener(null);
		}else{
			viewHolder.tvStartVideo.setText("开始视频");
			viewHolder.tvStartVideo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(AdmissionsAdapter.this.mContext,VideoCallActivity.class);
					// The item is looked up again when clicked, not when bound, so the extra is
					// "user" plus the uid of whatever record sits at this position then; uid 42
					// gives "user42".
					intent.putExtra("username", "user" + dataSource.get(position).uid);
					AdmissionsAdapter.this.mContext.startActivity(intent);
				}
			});
		}
		
		// Rows without an image name get the default picture here, which also replaces the photo a
		// recycled row showed last.
		if (!StringUtils.isEmpty(model.img)) {
			ImageLoader.getInstance().displayImage(
					"http://img.example/v1/tfs/" + model.img, viewHolder.ivImg,
					Utils.getImageOptions(R.drawable.img_loading,
							R.drawable.default_img));
		} else {
			viewHolder.ivImg.setImageResource(R.drawable.default_img);
		}

		viewHolder.tvName.setText(model.username);
		// Replaces the bare time set earlier with the labelled form.
		viewHolder.tvVideoTime.setText("视频时间："+model.create_time);
		viewHolder.tvDisease.setText(model.disease_name);
		viewHolder.tvSex.setText(model.sex);
		// A null or empty age leaves the field blank rather than showing the unit alone; an age of
		// "35" shows as "35岁".
		if(model.age==null||model.age.equals("")){
			viewHolder.tvAge.setText("");
		}else{
			viewHolder.tvAge.setText(model.age+"岁");
		}
		viewHolder.tvRemark.setText(model.disease_description);
		viewHolder.tvTime.setText("时长："+model.min+"分钟");
		// The fee is wrapped in brackets with its unit, so 20 shows as "(20元)".
		viewHolder.tvMoney.setText("("+model.money+"元)");


		return convertView;
	}

	private void createItemView(View view) {
		viewHolder.tvVideoTime = (TextView) view.findViewById(R.id.patient_video_time);
		viewHolder.tvWaitVideo = (TextView) view.findViewById(R.id.patient_wait_video);
		viewHolder.ivImg = (ImageView) view.findViewById(R.id.patient_img);
		viewHolder.tvName = (TextView) view.findViewById(R.id.patient_name);
		viewHolder.tvDisease = (TextView) view.findViewById(R.id.patient_disease);
		viewHolder.tvSex = (TextView) view.findViewById(R.id.patient_sex);
		viewHolder.tvAge = (TextView) view.findViewById(R.id.patient_age);
		viewHolder.tvRemark = (TextView) view.findViewById(R.id.patient_remark);
		viewHolder.tvTime= (TextView) view.findViewById(R.id.patient_time);
		viewHolder.tvMoney= (TextView) view.findViewById(R.id.patient_money);
		viewHolder.tvStartVideo = (TextView) view.findViewById(R.id.patient_start_video);
	
		
	}
	private AdmissionModel model;

	class ViewHolder {
		TextView tvVideoTime;
		TextView tvWaitVideo;
		ImageView ivImg;
		TextView tvName;
		TextView tvDisease;
		TextView tvSex;
		TextView tvAge;
		TextView tvRemark;
		TextView tvTime;
		TextView tvMoney;
		TextView tvStartVideo;

	}

	
}
