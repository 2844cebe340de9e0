/*
 * Binds Map records of published posts into rows that show the source user, title, summary text,
 * creation time and an optional thumbnail. getView sets the shared viewHolder field, from a new
 * holder or from the recycled row's tag, before createItemView and showItem read it. A missing
 * title or content shows the placeholder "暂无数据", a missing user or time shows as empty text, and
 * an empty img hides the thumbnail. The first row hides its top spacer view.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.Map;

public class PublishAdapter extends CommonListAdapter<Map>{
	/**
	 * The holder of the row being bound; showItem reads this field, so it is only valid inside
	 * getView after assignment.
	 */
	private ViewHolder viewHolder;
	private Context mContext;
	/**
	 * Kept from the constructor; none of the binding in getView changes with its value.
	 */
	private int publishType;
	
	/**
	 * 发表数据适配器
	 */
	public PublishAdapter(Context context,int publishType){
		this.publishType=publishType;
		mContext=context;
		
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.fragment_my_activity_item, null);
			createItemView(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		Map data=dataSource.get(position);
		String userName=data.get("user_name")==null?"":data.get("user_name").toString();
		// For example, user_name "abc" shows "来源 ：abc", and a missing name leaves only the prefix.
		viewHolder.tvCreator.setText("来源 ："+userName);
		String title=data.get("title")==null?"暂无数据":data.get("title").toString();
		viewHolder.tvDynamicTitle.setText(title);
		String content=data.get("content")==null?"暂无数据":data.get("content").toString();
		viewHolder.tvSmallContent.setText(content);
		String createTime=data.get("create_time")==null?"":data.get("create_time").toString();
		// create_time is shown as stored, with no timestamp formatting.
		viewHolder.tvTime.setText(createTime);
		String img=data.get("img")==null?"":data.get("img").toString();
		// Both branches set the visibility, because a recycled row may have been hidden or shown
		// by an earlier item.
		if(img.equals("")){
			viewHolder.ivSmallImg.setVisibility(View.GONE);
		}else{
			viewHolder.ivSmallImg.setVisibility(View.VISIBLE);
			// The two drawables are passed as the loading and failure images to the image options.
			ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/" + img, viewHolder.ivSmallImg, Utils.getImageOptions(R.drawable.img_loading,R.drawable.img_loading_error));
		}
		
		showItem(position);
		return convertView;
	}
	
	/**
	 * Needs emptyView, which createItemView looks up. Position 0 sets it GONE; for example,
	 * position 3 sets it VISIBLE.
	 */
	private void showItem(int position){
		if(position==0){
			viewHolder.emptyView.setVisibility(View.GONE);
		}else{
			viewHolder.emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills the viewHolder field, including several views that getView does not bind.
	 */
	private void createItemView(View convertView){
		
		viewHolder.emptyView = convertView.findViewById(R.id.dynamic_empty_view);
		viewHolder.tvDynamicState = (TextView) convertView.findViewById(R.id.dynamic_state);
		viewHolder.tvDynamicTitle = (TextView) convertView.findViewById(R.id.dynamic_titles);
		viewHolder.allianceActView = (LinearLayout) convertView.findViewById(R.id.alliance_act_view);
		viewHolder.allianceDynamicView = (LinearLayout) convertView.findViewById(R.id.alliance_dynamic_view);
		viewHolder.ivSmallImg = (ImageView) convertView.findViewById(R.id.dynamic_small_pic);
		viewHolder.tvSmallContent = (TextView) convertView.findViewById(R.id.dynamic_small_content);
		viewHolder.tvCreator = (TextView) convertView.findViewById(R.id.dynamic_creator);
		viewHolder.tvTime = (TextView) convertView.findViewById(R.id.dynamic_times);
		viewHolder.tvMeDynamic = (LinearLayout)convertView.findViewById(R.id.fragment_dynamic);
		
	}
	
	/**
	 * Caches one row's views; only some of them are written by getView.
	 */
	class ViewHolder{
		View emptyView;
		TextView tvSmallContent;
		TextView tvBigContent;
		TextView tvActTime;
		TextView tvDynamicState;
		TextView tvDynamicTitle;
		TextView tvCreator;
		TextView tvTime;
		ImageView ivSmallImg;
		ImageView ivBigImg;
		LinearLayout tvMeDynamic;
		LinearLayout allianceDynamicView;
		LinearLayout allianceActView;
	}
}
