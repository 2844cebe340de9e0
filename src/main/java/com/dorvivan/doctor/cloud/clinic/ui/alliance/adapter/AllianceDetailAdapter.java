/*
 * Binds AllianceHotModel entries from the inherited dataSource list into reusable list rows.
 * Backgrounds alternate between white and light gray, and a section title shows only above the
 * first row. getView inflates a row once, caches its child views in a ViewHolder stored as the
 * view's tag, and takes them back from the tag when the row is reused. Each call then fills the
 * image, title, content and a year-month-day date built from create_time.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.AllianceHotModel;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

@SuppressLint("InflateParams")
public class AllianceDetailAdapter extends CommonListAdapter<AllianceHotModel> {
	/**
	 * The application context lets the adapter work without a constructor argument. It is used
	 * only for inflation and resource lookups.
	 */
	private Context mContext = DoctorApplication.getInstance()
			.getApplicationContext();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.alliance_detail_list_item, null);
			vh.llBg = (RelativeLayout) convertView.findViewById(R.id.item_view);
			vh.tvItemTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			vh.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Even positions get white and odd ones gray_fa, so position 3 is gray. Both branches must
		// set a color because a recycled row keeps its previous background.
		if (position % 2 == 0) {
			vh.llBg.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		} else {
			vh.llBg.setBackgroundColor(mContext.getResources().getColor(
					R.color.gray_fa));
		}
		// The header has to be hidden explicitly for every other position, since a row recycled
		// from position 0 would otherwise still show it.
		if (position == 0) {
			vh.tvItemTitle.setVisibility(View.VISIBLE);
		} else {
			vh.tvItemTitle.setVisibility(View.GONE);
		}
		
		AllianceHotModel model = dataSource.get(position);
		// The image URL is the img key appended to a fixed server prefix. Without a key, the error
		// drawable is set directly, replacing the picture the recycled row last showed.
		if (!StringUtils.isEmpty(model.img)) {
			ImageLoader.getInstance().displayImage(
					"http://img.example/v1/tfs/" + model.img,vh.ivImage,Utils.getImageOptions(R.drawable.img_loading,R.drawable.img_loading_error));
		}else{
			vh.ivImage.setImageResource(R.drawable.img_loading_error);
		}
		
		vh.tvTitle.setText(model.title);
		vh.tvDesc.setText(model.content);
		vh.tvTime.setText(Utils.getDateFromTimestamp(model.create_time, "yyyy-MM-dd"));
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout llBg;
		TextView tvItemTitle;
		ImageView ivImage;
		TextView tvTitle;
		TextView tvDesc;
		TextView tvTime;
	}

}
