/*
 * Shows one patient's profile, past cases with their images, and the most recent consult times,
 * and offers chat and a notify request. newInstance stores the PatientModel in the arguments, and
 * onCreateView reads it back, so the fragment must be built through newInstance. onViewCreated
 * fills the header from that model, then loadData fetches details from the server. On success it
 * overwrites sex and age, adds one inflated view per case through addDiseaseView, and sets the
 * video and picture consult times.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ShowBigImage;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.PatientModel;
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

@SuppressLint("InflateParams")
public class PatientDetailFragment extends BaseFragment {
	@ViewInject(R.id.loading)
	private LinearLayout llLoading;
	private CircleImageView ivAvatar;
	private TextView tvName;
	private TextView tvSex;
	private TextView tvAge;
	private TextView tvDesc;
	private Button btnSendMsg;
	private LinearLayout diseaseContainer;
	private PatientModel patientModel;
	private TextView tvPicConsult;
	private TextView tvVideoConsult;

	/**
	 * Serializes the model into the arguments so it is available again in onCreateView.
	 */
	public static PatientDetailFragment newInstance(PatientModel patientModel) {
		PatientDetailFragment fragment = new PatientDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("patient_model", patientModel);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.patient_detail);
		// getArguments is only set by newInstance; a fragment created any other way has no model
		// here.
		patientModel = (PatientModel) getArguments().getSerializable(
				"patient_model");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(getString(R.string.patients_detail));

		ivAvatar = (CircleImageView) view.findViewById(R.id.avatar);
		tvName = (TextView) view.findViewById(R.id.name);
		tvSex = (TextView) view.findViewById(R.id.sex);
		tvAge = (TextView) view.findViewById(R.id.age);
		tvDesc = (TextView) view.findViewById(R.id.desc);

		btnSendMsg = (Button) view.findViewById(R.id.btn_send_msg);
		diseaseContainer = (LinearLayout) view
				.findViewById(R.id.disease_container);

		tvPicConsult = (TextView) view.findViewById(R.id.tvPicTime);
		tvVideoConsult = (TextView) view.findViewById(R.id.tvVideoTime);

		// The avatar loads only when img is non-empty and is fetched as a fixed base path plus
		// img; otherwise the view keeps whatever the layout shows.
		if (!StringUtils.isEmpty(patientModel.img)) {
			ImageLoader.getInstance().displayImage("http://img.clinic-media.example/v1/tfs/" + patientModel.img, ivAvatar,
					Utils.getImageOptions(R.drawable.default_img));
		}
		tvName.setText(patientModel.username);

		// Only "1" maps to man; any other value, including null, shows woman.
		try {
			if (StringUtils.isEquals(patientModel.sex, "1")) {
				tvSex.setText(getString(R.string.sex_label)
						+ getString(R.string.sex_man));
			} else {
				tvSex.setText(getString(R.string.sex_label)
						+ getString(R.string.sex_woman));
			}

			tvAge.setText(getString(R.string.age_label) + patientModel.age);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The loading view stays up until loadData's success or failure callback hides it.
		llLoading.setVisibility(View.VISIBLE);
		loadData();
	}

	@OnClick(R.id.btn_send_msg1)
	public void sendOffen(View view) {
		// Posts a request naming this doctor and patient; only a non-"0" errcode gives feedback,
		// as a toast of msg.
		RequestParams params = new RequestParams();
		params.put("cmd", "0112");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("doctor_name", PrefController.getAccount().doctor_name);
		params.put("uid", patientModel.uid);
		params.put("username", patientModel.username);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A missing errcode or msg throws and is swallowed, so nothing is shown.
				if (response != null) {
					try {
						String errcode = response.getString("errcode");
						if (!errcode.equals("0")) {
							String msg = response.getString("msg");
							ToastUtil.showToast(msg);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@OnClick(R.id.btn_send_msg)
	public void sendMsg(View view) {
		// 环信未连接时先登录
		if (!EMChatManager.getInstance().isConnected()) {
			Utils.loginByHuanxin(null, PrefController.getAccount().id, false);
		}
		startActivity(new Intent(getActivity(), ChatActivity.class).putExtra(
				"userId", "user" + patientModel.uid).putExtra("name",
				patientModel.username).putExtra(
				"img", patientModel.img));
	}

	/**
	 * Builds one case row with its time and image thumbnails and appends it to diseaseContainer;
	 * position and count decide which row shows the consult view.
	 */
	private void addDiseaseView(JSONObject caseJson, int position, int count) {
		View itemView = LayoutInflater.from(getActivity()).inflate(
				R.layout.disease_item, null);
		TextView timeView = (TextView) itemView
				.findViewById(R.id.disease_time);
		LinearLayout llPic = (LinearLayout) itemView
				.findViewById(R.id.pic_container);
		FrameLayout consultView = (FrameLayout) itemView
				.findViewById(R.id.consult_view);
		// Only the last case shows consult_view; for count 3 the rows are 0, 1 and 2, and only row
		// 2 matches count - 1.
		if (position == count - 1) {
			consultView.setVisibility(View.VISIBLE);
		}
		// The row is attached before its time and images are filled; both are set on the same view
		// objects, so the order does not change the result.
		diseaseContainer.addView(itemView);
		timeView.setText(Utils.getDateFromTimestamp(caseJson.optString("time"),
				"yyyy-MM-dd HH:mm"));
		JSONArray caseImgs = caseJson.optJSONArray("imgs");
		if (caseImgs != null && caseImgs.length() > 0) {
			List<String> imgs = new ArrayList<String>();
			// optString yields an empty string for a missing entry, so every slot still gets a
			// thumbnail.
			for (int i = 0; i < caseImgs.length(); i++) {
				String img = caseImgs.optString(i);
				imgs.add(img);
			}

			for (int i = 0; i < imgs.size(); i++) {
				View picView = LayoutInflater.from(getActivity()).inflate(
						R.layout.disease_pic_item, null);
				ImageView ivPic = (ImageView) picView.findViewById(R.id.pic);
				final String img = imgs.get(i);
				Log.e("===>>result", "http://img.clinic-media.example/v1/tfs/" + Html.fromHtml(img));
					ImageLoader.getInstance().displayImage("http://img.clinic-media.example/v1/tfs/" + img, ivPic,
							Utils.getImageOptions(R.drawable.default_img));
				picView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The full-size viewer receives the same base path plus image name used
						// for the thumbnail.
						startActivity(new Intent(mContext, ShowBigImage.class)
								.putExtra("remotepath", "http://img.clinic-media.example/v1/tfs/" + img));
					}

				});
				llPic.addView(picView);
			}
		}
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0210");
		params.put("uid", patientModel.uid);
		params.put("doctor_id", PrefController.getAccount().id);

		// Clears earlier case rows so a repeated load does not stack duplicates.
		diseaseContainer.removeAllViews();

		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Failure only hides the loading view; the header keeps the values from the
				// passed-in model.
				llLoading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				llLoading.setVisibility(View.GONE);
				// Stops once the fragment is detached, since getString and the views need an
				// attached activity.
				if (getActivity() == null || response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					String errcode = response.getString("errcode");
					if (errcode.equals("0")) {
						// getJSONArray throws when user_data is absent, which jumps to the outer
						// catch and skips cases and consult times too.
						JSONArray user_data = response
								.getJSONArray("user_data");
						if (user_data != null && user_data.length() > 0) {
							JSONObject detailObj = user_data.getJSONObject(0);
							try {
								// A missing sex key throws here and the inner catch also skips the
								// age update, leaving both as set from the model.
								if (StringUtils.isEquals(
										detailObj.getString("sex"), "1")) {
									tvSex.setText(getString(R.string.sex_label)
											+ getString(R.string.sex_man));
								} else {
									tvSex.setText(getString(R.string.sex_label)
											+ getString(R.string.sex_woman));
								}
								// An empty age shows as "0" rather than a blank label.
								if (!StringUtils.isEmpty(detailObj
										.getString("age"))) {
									tvAge.setText(getString(R.string.age_label)
											+ detailObj.getString("age"));
								} else {
									tvAge.setText(getString(R.string.age_label)
											+ "0");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						JSONArray case_data = response
								.optJSONArray("case_data");
						// The loop stops when case_data is null, so a response without cases adds
						// no rows.
						for (int i = 0; case_data != null && i < case_data.length(); i++) {
							JSONObject caseJson = case_data.optJSONObject(i);
							addDiseaseView(caseJson, i, case_data.length());
						}
						// 加载视频复诊日志
						JSONArray order_data = response
								.optJSONArray("order_data");
						// Only the last element of order_data is shown, as its create_date and
						// time_id separated by two spaces.
						if(order_data!=null&&order_data.length()!=0){
							JSONObject orderJson = order_data
									.optJSONObject(order_data.length() - 1);
							String createTime = orderJson.optString("create_date");
							String timeId = orderJson.optString("time_id");
							tvVideoConsult.setText(createTime + "  " + timeId);
						}
						JSONArray talk_data = response
								.optJSONArray("talk_data");
						// Likewise only the last talk entry is used, and its create_time timestamp
						// is formatted as "yyyy-MM-dd  HH:mm".
						if (talk_data != null && talk_data.length() > 0) {
							JSONObject talkJson = talk_data
									.optJSONObject(talk_data.length() - 1);
							String date = Utils.getDateFromTimestamp(
									talkJson.optString("create_time"),
									"yyyy-MM-dd  HH:mm");
							tvPicConsult.setText(date);
						}
					} else {
						// A non-"0" errcode toasts msg; if msg is missing, getString throws and
						// the catch below swallows it.
						ToastUtil.showToast(response.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
