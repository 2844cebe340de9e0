/*
 * Binds AllianceModel entries into rows showing a rounded image, a name, a member count and a
 * creator label. The type given to the constructor decides whether the ads label is visible: 0
 * shows it and any other value hides it. getView keeps each row's ViewHolder in the view tag and
 * assigns it to the vh field. createItemView then fills that same field, so it must run only after
 * vh has been set.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.AllianceModel;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

@SuppressLint("InflateParams")
public class AllianceListAdpter extends CommonListAdapter<AllianceModel> {
	private Context mContext;
	/**
	 * Holds the holder of the row currently being bound, rather than one per row. getView sets it
	 * before anything reads it.
	 */
	private ViewHolder vh;
	private int type;
	
	public AllianceListAdpter(Context context,int type){
		this.mContext = context;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_alliance_item, null);
			createItemView(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AllianceModel model = dataSource.get(position);
		if(!StringUtils.isEmpty(model.img)){
			ImageLoader.getInstance().displayImage(
					"http://img.example/v1/tfs/" + model.img,vh.ivImg,Utils.getImageOptions(R.drawable.img_loading,R.drawable.img_loading_error));
		}else{
			vh.ivImg.setImageResource(R.drawable.img_loading_error);
		}
		vh.tvTitle.setText(model.name);
		// people_num is placed between a fixed prefix and suffix, so a count of 12 shows as the
		// prefix, 12, then the suffix.
		vh.tvMember.setText("成员："+model.people_num+"人");
		vh.tvCreator.setText(mContext.getString(R.string.creator_label)+model.master_name);
		return convertView;
	}
	
	private void createItemView(View view){
		vh.ivImg =(RoundedImageView) view.findViewById(R.id.alliance_img);
		vh.tvTitle = (TextView) view.findViewById(R.id.alliance_title);
		vh.tvCreator = (TextView) view.findViewById(R.id.alliance_creator);
		vh.tvMember = (TextView) view.findViewById(R.id.alliance_member);
		vh.tvAds = (TextView) view.findViewById(R.id.alliance_ads);
		// Visibility is set only when a row is first inflated, not on rebinding. This works
		// because type is assigned only in the constructor and never changes.
		if(type == 0){
			vh.tvAds.setVisibility(View.VISIBLE);
		}else{
			vh.tvAds.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		RoundedImageView ivImg;
		TextView tvTitle;
		TextView tvCreator;
		TextView tvMember;
		TextView tvAds;
	}
}
