/*
 * Shows AllianceMembetModel entries in member_list_item rows and reuses inflated rows through a
 * ViewHolder kept in each row's tag. Rows alternate white and gray backgrounds, and the title
 * shows only above the first row. Avatars load through Universal Image Loader, or the default
 * avatar is used when img is empty. setAdmin stores the isAdmin flag.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.AllianceMembetModel;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

@SuppressLint("InflateParams")  
public class MyAllianceAdpter extends CommonListAdapter<AllianceMembetModel> {

    /**
     * The application context from DoctorApplication is used for inflating rows and reading
     * colours.
     */
    private Context mContext = DoctorApplication.getInstance().getApplicationContext(); 
    private boolean isAdmin;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;    
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.member_list_item, null);
			vh.llBg = (LinearLayout) convertView.findViewById(R.id.item_view);
			vh.tvItemTitle = (TextView) convertView.findViewById(R.id.item_title);
			vh.ivAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvPos = (TextView) convertView.findViewById(R.id.tvPOS);    
			vh.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo); 
			vh.ibSendMsg = (ImageButton) convertView.findViewById(R.id.send_msg);
			convertView.setTag(vh);
		} else {    
			vh = (ViewHolder) convertView.getTag();
		}
		// Even positions are white and odd ones gray; for example, rows 0 and 2 are white and row
		// 1 is gray. Both branches set the colour because a recycled row keeps its old background.
		if (position%2==0) {
			vh.llBg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			vh.llBg.setBackgroundColor(mContext.getResources().getColor(R.color.gray_fa));
		}
		
		// Hidden again on later rows, since a recycled first row would otherwise carry its title
		// down the list.
		if (position==0) {
			vh.tvItemTitle.setVisibility(View.VISIBLE);
		}else{
			vh.tvItemTitle.setVisibility(View.GONE);  
		} 
		AllianceMembetModel member = dataSource.get(position);
		
		
		//头像显示
		if (!StringUtils.isEmpty(member.img)) {
			// The loader is given default_avatar as its image option, so that drawable is used
			// around the loading of this row's photo.
			ImageLoader.getInstance().displayImage("http://img.image-host.example/v1/tfs/"+member.img, vh.ivAvatar, Utils.getImageOptions(R.drawable.default_avatar));
		}else {
			// Set directly so that a recycled row does not keep the previous member's photo when
			// this member has none.
			vh.ivAvatar.setImageResource(R.drawable.default_avatar);
		}
		vh.tvName.setText(member.doctor_name);
		vh.tvPos.setText(member.info);
		vh.tvInfo.setText(member.info);
		vh.ibSendMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}     
		});
		
		
		return convertView;
	}  
	
	class ViewHolder {
		LinearLayout llBg;
		TextView tvItemTitle;     
		CircleImageView ivAvatar;
		TextView tvName;       
		TextView tvPos;
		TextView tvInfo;
		ImageButton ibSendMsg;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}


}
