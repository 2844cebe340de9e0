/*
 * Shows a patient's header and the entries to the patient's records and chat. onCreate reads uid.
 * If the intent also carries the name, it fills the header from intent extras; otherwise
 * loadPatient asks the server and fills the same fields from the first user_data entry. uid,
 * username and img are shared fields: the request overwrites the last two, and the click handlers
 * read them at the time of the tap.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 患者详情：头部（头像、姓名、性别、年龄、描述），以及健康档案、新增健康档案、视频记录和
 * 发消息的入口。只带 uid 打开时（首页动态）用 0210 取患者的信息。
 */
@ContentView(R.layout.activity_paient_deatil)
public class PaientDeatilActivity extends BaseActivity {

	@ViewInject(R.id.iv_patient_avatar)
	private ImageView ivAvatar;
	@ViewInject(R.id.tv_patient_name)
	private TextView tvName;
	@ViewInject(R.id.tv_patient_sex)
	private TextView tvSex;
	@ViewInject(R.id.tv_patient_age)
	private TextView tvAge;
	@ViewInject(R.id.tv_patient_descs)
	private TextView tvDescs;

	/**
	 * Set once from the intent and passed on by every entry below.
	 */
	private String uid;
	private String username;
	private String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("患者详情");
		Intent intent = getIntent();
		uid = intent.getStringExtra(Contants.UID);
		username = intent.getStringExtra(Contants.USER_NAME);
		// The name extra decides the source. Present means the caller sent the whole header;
		// absent means only the uid was sent.
		if (username != null) {
			img = intent.getStringExtra("img");
			showHeader(intent.getStringExtra("sex"),
					intent.getStringExtra("age"));
			tvDescs.setText(intent.getStringExtra("descs"));
		} else {
			loadPatient();
		}
	}

	private void showHeader(String sex, String age) {
		tvName.setText(username);
		// Anything that does not match "1" shows as female.
		if (StringUtils.isEquals(sex, "1")) {
			tvSex.setText("性别：男");
		} else {
			tvSex.setText("性别：女");
		}
		// An empty age is shown as 0.
		tvAge.setText("年龄：" + (StringUtils.isEmpty(age) ? "0" : age));
		// Without an image name the view keeps its layout image, and no request is made.
		if (!StringUtils.isEmpty(img)) {
			ImageLoader.getInstance().displayImage(
					Contants.BASE_IMAGE_URL + img, ivAvatar,
					Utils.getImageOptions(R.drawable.default_img));
		}
	}

	/**
	 * 0210：user_data[0] 给出性别、年龄（以及姓名、头像、描述）。
	 */
	private void loadPatient() {
		RequestParams params = new RequestParams();
		params.put(Contants.CMD, Contants.QUERT_PATIENT_INFO);
		params.put(Contants.UID, uid);
		params.put(Contants.DOCTOR_ID, PrefController.getAccount().id);
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response == null) {
					return;
				}
				// A code other than "0" shows the server message and leaves the header unfilled.
				if (!response.optString(Contants.ERROR_CODE).equals("0")) {
					ToastUtil.showToast(response.optString(Contants.MSG));
					return;
				}
				JSONArray userData = response.optJSONArray("user_data");
				// Only the first entry is used. An empty array leaves the header blank with no
				// message.
				if (userData != null && userData.length() > 0) {
					JSONObject user = userData.optJSONObject(0);
					username = user.optString(Contants.USER_NAME);
					img = user.optString("img");
					showHeader(user.optString("sex"), user.optString("age"));
					tvDescs.setText(user.optString("descs"));
				}
			}
		});
	}

	@OnClick(R.id.tv_patient_health_record)
	private void healthRecord(View view) {
		Intent intent = new Intent(this, HealthRecordActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("numb", uid);
		startActivity(intent);
	}

	@OnClick(R.id.tv_patient_add_health)
	private void addHealthFile(View view) {
		startActivity(new Intent(this, AddHealthFileActivity.class).putExtra(
				"user_id", uid));
	}

	@OnClick(R.id.tv_patient_video_record)
	private void videoRecord(View view) {
		startActivity(new Intent(this, VideoRecordActivity.class).putExtra(
				"uid", uid));
	}

	@OnClick(R.id.btn_patient_chat)
	private void chat(View view) {
		// 环信未连接时先登录
		if (!EMChatManager.getInstance().isConnected()) {
			Utils.loginByHuanxin(null, PrefController.getAccount().id, false);
		}
		// The patient's chat account is "user" followed by the uid; for example, uid 42 gives
		// user42.
		startActivity(new Intent(this, ChatActivity.class)
				.putExtra("userId", "user" + uid).putExtra("name", username)
				.putExtra("img", img));
	}
}
