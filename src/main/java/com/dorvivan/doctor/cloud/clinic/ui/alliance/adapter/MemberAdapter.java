/*
 * Shows a list of string maps as alliance rows: position 0 is a header for the alliance master,
 * and every later position is a member row. getItemViewType and getViewTypeCount report these two
 * row kinds, so the list only recycles a view into a row of the same kind. getView sets the texts,
 * hides the add-friend button for friends and both buttons for the logged-in account, and loads
 * avatars through the BitmapUtils set up in the constructor. Each button gets an
 * OnItemViewClickListener holding that row's values: add-friend swaps in an apply fragment through
 * the FragmentController, and send-message hands a ChatActivity intent to the caller's
 * onClickListener. The fields model, hvh and vh hold the last bound row, and the image callbacks
 * read from them.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.ApplyFriendFragment;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.yiyuntong.R;

import java.util.Map;

public class MemberAdapter extends CommonListAdapter<Map<String, String>> {

  private final int TYPE_COUNT=2;   
  private final int TYPE_ALLIANCER=0;    
  private final int TYPE_MEMBER=1;   
  
  
  private final int TYPE_ADD_FRIEND=0; 
  private final int TYPE_SEND_MSG=1;
  private Map<String, String> model; 
  private BitmapUtils bUtils;     
  private HeaderViewHolder hvh;
  private Context mContext;
  private FragmentController fController;
  private onClickListener click;  
  /**
   * Uses the application context from DoctorApplication, not the caller's, and caches images on
   * disk under the external storage directory. Five loader threads run, and default_face shows
   * while a photo loads and after a load fails.
   */
  public MemberAdapter(onClickListener cListener,FragmentController fController) { 
		mContext = DoctorApplication.getInstance().getApplicationContext();
	 this.fController = fController;	
	 bUtils=new BitmapUtils(mContext, Environment.getExternalStorageDirectory()+ "/yiyuntong/image");
	 bUtils.configDiskCacheEnabled(true);
	 bUtils.configThreadPoolSize(5);
	 bUtils.configDefaultLoadingImage(R.drawable.default_face);
	 bUtils.configDefaultLoadFailedImage(R.drawable.default_face);
	 click = cListener;
  }
  
   
	/**
	 * Position 0 maps to TYPE_ALLIANCER (0) and every other position to TYPE_MEMBER (1); for
	 * example, position 3 gives 1.
	 */
	public int getItemViewType(int position) {    
		 int t;
	     if (position==0){
	    	 t= TYPE_ALLIANCER;
	     }else{
	    	 t=TYPE_MEMBER;
	     }
	    return t;       
	   }      
	         
	   /**
	    * Must equal the number of distinct values getItemViewType returns (0 and 1); otherwise the
	    * list's view recycling indexes past its type slots.
	    */
	   public int getViewTypeCount() {
	     return TYPE_COUNT;          
	   }   
	
   @SuppressLint("InflateParams")  
  @Override
   public View getView(int position, View convertView, ViewGroup parent) {
	   
	   // Every value is read again on each call, so the listeners built below capture this row's
	   // data rather than a row bound earlier.
	   model = dataSource.get(position);  
	   String is_friend = model.get("is_friend");
	   String doctor_name = model.get("doctor_name");
	   String id =  model.get("id");
	   String is_admin = model.get("is_admin");
	   String hos_name = model.get("hos_name");
	   String clinic_name = model.get("clinic_name");
	   String is_master = model.get("is_master");  
	   String dep_name = model.get("dep_name");
	   String joinCause = model.get("join_cause");
	   String img = model.get("img");
	   String createTime = model.get("create_time");
	   String doctor_id = model.get("doctor_id");
	   String info = model.get("info"); 
	   
	   // The header is inflated anew on every call and convertView is ignored here. Its holder is
	   // kept in hvh, not in a view tag.
	   if (position==0) {
		   hvh = new HeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_member_header, null);
			hvh.ivAlliancerImg = (RoundedImageView) convertView.findViewById(R.id.alliance_img);
			hvh.tvAlliancerName = (TextView) convertView.findViewById(R.id.alliancer_name);
			hvh.tvPos = (TextView) convertView.findViewById(R.id.alliancer_pos);
			hvh.tvHosName = (TextView) convertView.findViewById(R.id.hospital_name);
			hvh.tvDepartName = (TextView) convertView.findViewById(R.id.depart_name);
			hvh.tvAddFriend = (TextView) convertView.findViewById(R.id.tv_add_friend);
			hvh.tvSendMsg = (TextView) convertView.findViewById(R.id.tv_send_msg);
			hvh.tvAddFriend.setOnClickListener(new OnItemViewClickListener(position, TYPE_ADD_FRIEND, is_friend, doctor_name, doctor_id, img));
			hvh.tvSendMsg.setOnClickListener(new OnItemViewClickListener(position, TYPE_SEND_MSG, is_friend, doctor_name, doctor_id, img));
		}else{	  
			
			// Because of getItemViewType, a non-null convertView here is always an earlier member
			// row, so its tag is a ViewHolder.
			if(convertView == null ){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_member_item, null);
				vh.itemText = convertView.findViewById(R.id.member_item_text);
				vh.itemLine = convertView.findViewById(R.id.item_line);
				vh.ivMemberImg = (RoundedImageView) convertView.findViewById(R.id.member_img);
				vh.tvMemberName = (TextView) convertView.findViewById(R.id.member_name);
				vh.tvMemberPos = (TextView) convertView.findViewById(R.id.member_pos);
				vh.tvHosName = (TextView) convertView.findViewById(R.id.hospital_name);
				vh.tvDepartName = (TextView) convertView.findViewById(R.id.depart_name);
				vh.tvAddFriend = (TextView) convertView.findViewById(R.id.tv_add_friend);
				vh.tvSendMsg = (TextView) convertView.findViewById(R.id.tv_send_msg);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Position 1 is the first member, so it shows the section text and hides the divider.
			// Later rows do the reverse. Both branches set both views because a recycled row keeps
			// its last visibility.
			if (position==1) {
				vh.itemText.setVisibility(View.VISIBLE);	
				vh.itemLine.setVisibility(View.GONE);
			}else{
				vh.itemText.setVisibility(View.GONE);
				vh.itemLine.setVisibility(View.VISIBLE);
			}
			
			// Listeners are replaced on every bind so that a recycled row never acts on the member
			// it showed before.
			vh.tvAddFriend.setOnClickListener(new OnItemViewClickListener(position, TYPE_ADD_FRIEND, is_friend, doctor_name, doctor_id, img));
			vh.tvSendMsg.setOnClickListener(new OnItemViewClickListener(position, TYPE_SEND_MSG, is_friend, doctor_name, doctor_id, img));
			initItem(position);
		}
	   
	   // The header fields are only filled when the first entry has is_master "1". The clinic name
	   // is shown with a "--" prefix.
	   if (position==0&&is_master.equals("1")) {
		hvh.tvAlliancerName.setText(doctor_name);
		hvh.tvHosName.setText(hos_name);
		hvh.tvPos.setText("--"+clinic_name);
		hvh.tvDepartName.setText(dep_name);
		
		// the image loads into a detached view; the callback puts the bitmap on the header
		ImageView image = new ImageView(mContext);
		bUtils.display(image, "http://img.image-host.example/v1/tfs/"+img, new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				
			}
			
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				
				// Reads the hvh field when the load completes, which is the header holder built
				// most recently.
				hvh.ivAlliancerImg.setImageBitmap(bitmap);
			}
		});
		if (is_friend.equals("1")) {
			hvh.tvAddFriend.setVisibility(View.GONE); 
		}else{
			hvh.tvAddFriend.setVisibility(View.VISIBLE);
		}
		// Runs after the friend check, so for the logged-in account's own entry both buttons end
		// up hidden, whatever is_friend is.
		if (doctor_id.equals(PrefController.getAccount().id)) {
			hvh.tvAddFriend.setVisibility(View.GONE);
			hvh.tvSendMsg.setVisibility(View.GONE);
		}
	} else if(position>0){
		vh.tvMemberName.setText(doctor_name);
		Log.i("==========>>",is_friend+doctor_name);
		
		// is_admin "1" writes a fixed label and "0" clears it. Any other value leaves the text a
		// recycled row already had.
		if (is_admin.equals("1")) {
			vh.tvMemberPos.setText("--管理员");	 
		}
		if (is_admin.equals("0")) {
			vh.tvMemberPos.setText("");	 
		}
		vh.tvHosName.setText(hos_name);
		vh.tvDepartName.setText(dep_name); 
		if (is_friend.equals("1")) {
			vh.tvAddFriend.setVisibility(View.GONE); 
		}else{
			vh.tvAddFriend.setVisibility(View.VISIBLE);
		}
		// Reset to visible because a recycled row may still have it hidden from the own-account
		// check.
		vh.tvSendMsg.setVisibility(View.VISIBLE);
		if (doctor_id.equals(PrefController.getAccount().id)) {
			vh.tvAddFriend.setVisibility(View.GONE);
			vh.tvSendMsg.setVisibility(View.GONE);
		}
		// Copied to a final local because the vh field is overwritten by the next getView call,
		// often before the image arrives.
		final ViewHolder holder = vh;
		// The row shows default_face until this member's photo comes; the tag drops a photo that
		// a member this view showed before is still waiting for.
		holder.ivMemberImg.setImageResource(R.drawable.default_face);
		holder.ivMemberImg.setTag(img);
		ImageView image = new ImageView(mContext);
		bUtils.display(image, "http://img.image-host.example/v1/tfs/"+img, new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				
			}
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				
				// Example: a row is bound to member A and then rebound to member B before A's
				// photo arrives. The tag is now B's img, A's callback fails the comparison, and
				// A's photo is dropped.
				if (img.equals(holder.ivMemberImg.getTag())) {
					holder.ivMemberImg.setImageBitmap(bitmap);
				}
			}
		});
		
	}
		return convertView;
   }
	   
   /**
    * Captures one row's values when it is bound. onClick branches on the clicked view's id, not on
    * operate.
    */
   class OnItemViewClickListener implements  View.OnClickListener{   
	   	int position;
		int operate;
		String is_friend;
		String doctor_name;		
		String doctor_id;
		String img;
		public OnItemViewClickListener( int position, int operate,String is_friend,String doctor_name,String doctor_id,String img) {
			this.position = position;    
			this.operate = operate;
			this.is_friend = is_friend;
			this.doctor_name = doctor_name;
			this.doctor_id = doctor_id;
			this.img = img;
		}                                                                                  
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.tv_add_friend) {
				// Disabling the button stops repeat taps from opening the apply screen more than
				// once.
				v.setEnabled(false);
				DoctorFriendModel doctorModel = new DoctorFriendModel();
				doctorModel.doctor_id = doctor_id;
				doctorModel.doctor_name = doctor_name;
				fController.replaceFragment(ApplyFriendFragment.newInstance( doctorModel,1));  
				           
				Log.i("========>>>>>>>>>>", doctor_id+"/"+doctor_name+"/");
			}else if (v.getId()==R.id.tv_send_msg) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 1);     
				// The chat user id is the doctor_id prefixed with "doctor".
				intent.putExtra("userId", "doctor"+doctor_id);   
				intent.putExtra("receiverHeadImg", img);   
				intent.putExtra("img", img);
				intent.putExtra("receiverName", doctor_name);     
				// is_friend "1" gives messageRelation "5" and "0" gives "4"; any other value adds
				// no messageRelation extra.
				if (is_friend.equals("1")) {
					intent.putExtra("messageRelation", "5");
				}else if (is_friend.equals("0")) {
					intent.putExtra("messageRelation", "4");
				}
				// The adapter only builds the intent; the onClickListener passed to the
				// constructor decides how to start it.
				click.back(intent);
			}   
			// Rebinds every visible row. Each rebind replaces the listeners and rebuilds the
			// header.
			notifyDataSetChanged();
		}    
	   }  
   
   private void initItem(int position){
	   Map<String, String> map = dataSource.get(position);
	}   
   	/**
   	 * Holder of the member row bound last; it is shared across getView calls.
   	 */
   	ViewHolder vh;   
	class ViewHolder{
	   	View itemLine;
		View itemText;
		RoundedImageView ivMemberImg;
		TextView tvMemberName;
		TextView tvMemberPos;
		TextView tvHosName;
		TextView tvDepartName; 
		TextView tvAddFriend;
		TextView tvSendMsg;
   }
	class HeaderViewHolder{
		RoundedImageView ivAlliancerImg;
		TextView tvAlliancerName;
		TextView tvPos;
		TextView tvHosName;
		TextView tvDepartName;  
		TextView tvAddFriend;
		TextView tvSendMsg;
	}   
	/**
	 * Implemented by the adapter's creator to receive the chat intent built when send-message is
	 * tapped.
	 */
	public interface onClickListener {
		void back(Intent intent);
	}
}
