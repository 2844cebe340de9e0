/*
 * Shows an alliance's profile and lets the user act on it: publish a post or an activity, open the
 * group chat, manage the alliance, apply to join, or leave. Views are bound in onCreateView, and
 * the "model" and "groupId" arguments are read and rendered in onActivityCreated. Clicks are
 * routed through one onClick switch. The AllianceModel is shared state: its is_join value decides
 * whether the apply button opens the application screen or the leave dialog. A successful leave
 * rewrites that value and the on-screen controls.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.AllianceModel;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.PublishDynamic;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

public class AllianceProfileFragment extends Fragment implements
											View.OnClickListener {
	private RoundedImageView ivImg;
	private TextView tvTitle;
	private TextView tvCreator;
	private TextView tvArticleNum;
	private TextView tvMemberNum;
	private TextView tvDynamic;
	private TextView tvActivity;
	private TextView tvGroupChat;
	private TextView tvChatHistory;
	private TextView tvAdsContent;
	private TextView tvProfileContent;
	private TextView tvManage;
	private Button btnApply;
	private LinearLayout manageLayout;
	private AllianceModel model;
	/**
	 * A null or empty value makes the group-chat button do nothing. It is cleared when the chat
	 * screen returns result 1001.
	 */
	private String groupId;//群组id
	/**
	 * Copied from model.id in initDtat. It is sent as the alliance id when publishing, applying or
	 * leaving.
	 */
	private String union_id;
	private FragmentController fController;
	private String master_id = "";
	private String is_admin = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alliance_profile, container,false);
		fController = new FragmentController(getActivity());
		initView(view);
		return view;
	}

	/**
	 * Runs after onCreateView, so the views that initDtat fills are already bound. The arguments
	 * must hold a Serializable AllianceModel under "model"; "groupId" may be absent.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		model = (AllianceModel) getArguments().getSerializable("model");
		groupId = getArguments().getString("groupId");
		initDtat(model);

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_dynamic://发布动态
			Intent intent = new Intent(getActivity(), PublishDynamic.class);
			intent.putExtra("union_id", union_id);
			intent.putExtra("master_id", model.master_id);
			intent.putExtra("is_admin",model.is_admin);
			//标识回退到医盟详情首页
			AllianceDetailFragment.resumePage = 0;
			startActivity(intent);
			break;
		case R.id.publish_activity://发布活动
			Intent intentActivity = new Intent(getActivity(),PublishActivityFragment.class);
			intentActivity.putExtra("union_id", union_id);
			intentActivity.putExtra("master_id", model.master_id);
			intentActivity.putExtra("is_admin",model.is_admin);
			startActivity(intentActivity);
			break;
		case R.id.group_chat://群聊，聊天
			// Without a group id no chat screen is opened, so the tap is silently ignored.
			if (groupId!=null&&!groupId.equals("")) {
				Intent intentMsg = new Intent(getActivity(),ChatActivity.class);
				intentMsg.putExtra("chatType", 2);
				intentMsg.putExtra("groupId", groupId);
				intentMsg.putExtra("receiverName", tvTitle.getText().toString().trim());				
				intentMsg.putExtra("receiverHeadImg", "");
				intentMsg.putExtra("messageRelation", "CHATTYPE_GROUP");
				// Request code 1000 is what onActivityResult checks before clearing groupId.
				startActivityForResult(intentMsg, 1000);
				Log.i("info", "groupId==>"+groupId);
			}
			break;
		case R.id.alliance_manage://医盟管理
			// Hands the whole model to the management screen, which replaces this fragment.
			fController.replaceFragment(MyAllianceFragment.newInstance(model));
			break;
		case R.id.apply_enter_alliance://申请入盟
			// "0" means not joined and "1" means joined. Any other value makes the button do
			// nothing.
			if (model.is_join.equals("0")){//申请入盟
				fController.replaceFragment(
						AllianceApplyFragment.newInstance(union_id));
			}else if (model.is_join.equals("1")){//点击退出医盟
				setDialog();
			}			
			break;
		default:
			break;
		}		

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the chat screen reports 1001, groupId is emptied, so later group-chat taps fall
		// into the empty-id guard in onClick.
		if (requestCode == 1000 && resultCode == 1001) {
			groupId = "";
		}
	}
	
	private void initView(View view) {
		ivImg = (RoundedImageView) view.findViewById(R.id.alliance_img);
		tvTitle = (TextView) view.findViewById(R.id.alliance_title);
		tvCreator = (TextView) view.findViewById(R.id.alliance_creator);
		tvArticleNum = (TextView) view.findViewById(R.id.alliance_article_num);
		tvMemberNum = (TextView) view.findViewById(R.id.alliance_member_num);
		tvDynamic = (TextView) view.findViewById(R.id.publish_dynamic);
		tvActivity = (TextView) view.findViewById(R.id.publish_activity);
		tvGroupChat = (TextView) view.findViewById(R.id.group_chat);
		tvChatHistory = (TextView) view.findViewById(R.id.chat_history);
		tvAdsContent = (TextView) view
				.findViewById(R.id.alliance_ads_content);
		tvProfileContent = (TextView) view
				.findViewById(R.id.alliance_profile_content);
		tvManage = (TextView) view.findViewById(R.id.alliance_manage);
		btnApply = (Button) view.findViewById(R.id.apply_enter_alliance);
		manageLayout = (LinearLayout) view.findViewById(R.id.alliance_manageLayout);

		tvDynamic.setOnClickListener(this);
		tvActivity.setOnClickListener(this);
		tvGroupChat.setOnClickListener(this);
		tvChatHistory.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		tvManage.setOnClickListener(this);
	}

	private void initDtat(AllianceModel model) {
		union_id = model.id;
		String is_join = model.is_join;
		// Only the not-joined state changes the layout. Every other state keeps the manage
		// controls and the button text from the inflated layout.
		if ("0".equals(is_join)){//0：申请加入状态
			tvManage.setVisibility(View.GONE);
			manageLayout.setVisibility(View.GONE);
			btnApply.setText("申请入盟");
		}
		
		
		
		tvCreator.setText("盟主："+model.master_name);
		tvTitle.setText(model.name);
		tvArticleNum.setText("文章："+model.news_num+"篇");
		tvMemberNum.setText("成员："+model.people_num+"人");
		// An empty notice or intro shows "无" instead of a blank area. For example, board "" gives
		// "无", and board "hello" gives "hello".
		if(model.board.equals("")){
			tvAdsContent.setText("无");
		}else{
			tvAdsContent.setText(model.board);
		}
		if(model.info.equals("")){
			tvProfileContent.setText("无");
		}else{
			tvProfileContent.setText(model.info);
		}
		
		
		//获取头图
		BitmapUtils bUtils = new BitmapUtils(getActivity());
		// The image loads into a throwaway ImageView, and the finished bitmap is copied into ivImg
		// in the callback. If loading fails, ivImg keeps whatever the layout gave it.
		ImageView image = new ImageView(getActivity());
		bUtils.display(image,"http://img.clinic-cloud.example/v1/tfs/"+model.img,new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View view, String arg1, Drawable arg2) {

			}
			@Override
			public void onLoadCompleted(View view, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				ivImg.setImageBitmap(bitmap);
			}

		});
	}
	
	/**
	 * Posts the leave command for the current account and the given alliance. The server's msg is
	 * always toasted when a body arrives. Only errcode "0" flips the screen back to the not-joined
	 * state.
	 */
	public void exitAlliance(String union_id){
		RequestParams params = new RequestParams();
		params.put("cmd", "0413");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("union_id", union_id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && !response.toString().isEmpty()) {
					ToastUtil.showToast(response.optString("msg"));
					// A refused leave keeps the user in the group.
					if (!response.optString("errcode").equals("0")) {
						return;
					}
				    // These steps mirror the not-joined branch of initDtat. Setting is_join to "0"
				    // makes the next tap on btnApply open the application screen instead of the
				    // leave dialog.
				    tvManage.setVisibility(View.GONE);
				    manageLayout.setVisibility(View.GONE);				
					btnApply.setText("申请入盟");
					model.is_join = "0";
				}
			}			
		});
	}
	
	/**
	 * Confirmation guard for leaving. Only the positive button calls exitAlliance, and cancel just
	 * closes the dialog.
	 */
	public void setDialog(){
		new AlertDialog.Builder(getActivity()).setTitle("温馨提示：").setMessage("是否确定退出医盟？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//点击确定执行事件
				exitAlliance(union_id);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//点击取消执行事件
			}
		}).show();
	}
}
