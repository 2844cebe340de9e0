/*
 * Shows one video consultation order: the patient's details, the start and estimated end time,
 * case pictures and an editable remark, plus a button that opens a video call to the patient. The
 * uid and order_id extras from the starting Intent feed both the detail request and the remark
 * update. loadVideoDetail fills the header through addData from the first user_data entry and the
 * picture strip through addPics from case_data. The save button is a two-state toggle kept in
 * isEdit: edit() unlocks the remark, and noEdit() locks it again at start and after a successful
 * update.
 */
package com.dorvivan.doctor.cloud.clinic.ui.home.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ShowBigImage;
import com.dorvivan.doctor.cloud.clinic.chat.activity.VideoCallActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.video_order_detail)
@SuppressLint("InflateParams")
public class VideoDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_save)
	private TextView tvSave;
	@ViewInject(R.id.remark)
	private EditText etRemark;
	@ViewInject(R.id.llAvatarContainer)
	private LinearLayout llAvatarContainer;
	@ViewInject(R.id.patient_name)
	private TextView tvName;
	@ViewInject(R.id.patient_sex)
	private TextView tvSex;
	@ViewInject(R.id.patient_age)
	private TextView tvAge;
	@ViewInject(R.id.avatar)
	private CircleImageView ivAvatar;
	@ViewInject(R.id.tv_serizal_number)
	private TextView tvSeriNumber;
	@ViewInject(R.id.tv_time_start)
	private TextView tvTimeStart;
	@ViewInject(R.id.tv_time_end)
	private TextView tvTimeEnd;
	@ViewInject(R.id.start_video)
	private TextView tvStartVideo;

	private String uid;
	private String orderid;
	/**
	 * True while the remark field is unlocked; the save button's label follows it through edit and
	 * noEdit.
	 */
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText(R.string.my_video_consult_detail);
		uid = getIntent().getStringExtra("uid");
		orderid = getIntent().getStringExtra("order_id");
		// The remark starts read-only, so the first tap on the save button only unlocks it.
		noEdit();
		loadVideoDetail();
	}

	@OnClick(R.id.start_video)
	public void startVideo(View view) {
		if (!EMChatManager.getInstance().isConnected()) {
			Utils.loginByHuanxin(null, PrefController.getAccount().id, false);
		}
		// The callee name is the patient's uid prefixed with "user", the same form VideoFragment
		// uses for its list taps.
		startActivity(new Intent(this, VideoCallActivity.class)
				.putExtra("isComingCall", false).putExtra("username",
						"user" + uid));
	}

	@OnClick(R.id.tv_save)
	@SuppressLint("NewApi")
	public void save(View view) {
		// In edit mode an empty remark is ignored and the screen stays in edit mode. A non-empty
		// one is sent, and the field is locked only after the server answers with errcode "0".
		if (isEdit) {
			String content = etRemark.getText().toString();
			if (!StringUtils.isEmpty(content)) {
				updateRemark(content);
			}
		} else {
			edit();
		}
	}

	private void loadVideoDetail() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0216");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("order_id", orderid);
		params.put("uid", uid);
		HttpReqClient.post(params, new BaseJsonHttpResponse(VideoDetailActivity.this) {

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null&&!response.toString().isEmpty()) {
					try {
						if (response.getString("errcode").equals("0")) {
							// getJSONArray throws when the key is absent, so a reply without
							// user_data skips case_data too and ends in the catch below.
							JSONArray user_data = response.getJSONArray("user_data");
							if (user_data != null && user_data.length() > 0) {
								JSONObject userJson = user_data
										.getJSONObject(0);
								addData(userJson);
							}
							
							JSONArray case_data = response
									.getJSONArray("case_data");
							if (case_data != null && case_data.length() > 0) {	
								List<String> picStr=new ArrayList<String>();
								// Only the first image of each case entry is kept, and entries
								// with no imgs array or an empty one add nothing. Three cases that
								// each have images yield three thumbnails.
								for (int i = 0; i < case_data.length(); i++) {
									JSONArray imgs = case_data
											.getJSONObject(i).optJSONArray(
													"imgs");
									if (imgs != null && imgs.length() > 0) {
										picStr.add(imgs.optString(0));
									}
								}
								addPics(picStr);
								
							}
						} else {
							// Any errcode other than "0" shows the server's msg text.
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void addData(JSONObject userJson) {
		if (userJson != null) {
			tvSeriNumber.setText(userJson.optString("order_id"));
			String numCount = userJson.optString("num");
			String time_id = userJson.optString("time_id");
			tvTimeStart.setText(userJson.optString("create_date") + " "
					+ time_id);
			// A missing or empty num leaves num at 0, so the end time equals the start time.
			int num = 0;
			if (numCount != null && !numCount.isEmpty()) {
				 num=Integer.parseInt(numCount);
			} 
			// each queued consultation adds 20 minutes to the end time
			int endTime = Integer.parseInt(time_id.split(":")[0]) * 60
					+ Integer.parseInt(time_id.split(":")[1])+num*20;
			// For time_id "09:30" and num 2: 9*60+30+2*20 = 610 minutes, shown as 10:10 after the
			// same create_date. %02d pads single digits, so 8 becomes "08".
			tvTimeEnd.setText(userJson.optString("create_date")+" "+String.format("%02d", endTime/60)+":"+String.format("%02d", endTime%60));
			
			String avatar_img = userJson.optString("img");
			if (!StringUtils.isEmpty(avatar_img)) {
				ImageLoader
						.getInstance()
						.displayImage(
								"http://img.clinic.example/v1/tfs/" + avatar_img,
								ivAvatar,
								Utils.getImageOptions(R.drawable.default_avatar));
			}
			tvName.setText(userJson.optString("username"));
			// Only "1" gets the first label; any other value, including a missing sex key, gets
			// the second.
			if (StringUtils.isEquals(userJson.optString("sex"), "1")) {
				tvSex.setText("男");
			} else {
				tvSex.setText("女");
			}
			etRemark.setText(userJson.optString("remark"));
		}
	}

	private void addPics(List<String> pics) {
		// Emptied first so a repeated load replaces the thumbnails instead of adding to them.
		llAvatarContainer.removeAllViews();
		for (int i = 0; i < pics.size(); i++) {
			// Final so the click listener can capture it; each thumbnail opens its own picture in
			// ShowBigImage.
			final String pic = pics.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.case_pic_item, null);
			ImageView caseImage = (ImageView) view.findViewById(R.id.pic);
			caseImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, ShowBigImage.class).putExtra("remotepath", "http://img.clinic.example/v1/tfs/" + pic));
				}
			});
			ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + pic, caseImage, Utils.getImageOptions(R.drawable.loading));
			llAvatarContainer.addView(view);	
		}
	}

	private void updateRemark(String content) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0303");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("order_id", orderid);
		params.put("remark", content);
		// The dialog shown here is closed in onFinish, which the HTTP handler calls once the
		// request ends.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(VideoDetailActivity.this) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The server's msg is shown whatever the errcode. Only errcode "0" returns the
				// field to read-only, so after any other answer the doctor can edit and save
				// again.
				if (response != null&&!response.toString().isEmpty()) {
					ToastUtil.showToast(response.optString("msg"));
					if (StringUtils.isEquals(response.optString("errcode"), "0")) {
						noEdit();
					}
				}
			}
		});
	}

	private void edit() {
		isEdit = true;
		etRemark.setEnabled(true);
		tvSave.setText(R.string.save);
	}

	private void noEdit() {
		isEdit = false;
		etRemark.setEnabled(false);
		tvSave.setText(R.string.edit);
	}

}
