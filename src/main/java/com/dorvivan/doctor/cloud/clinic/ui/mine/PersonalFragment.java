/*
 * Shows the signed-in doctor's profile summary and routes action-bar taps to other screens. Each
 * onResume posts a request with the stored account id. When errcode is "0", the first element of
 * the "data" array is parsed with Gson into mDoctorModel, and fillDoctorInfo writes it into the
 * header views. MyInfoFragment and myQrCode read that same mDoctorModel, so they see the last
 * successful load, or null before one. The loading view is hidden on both failure and success.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {

	/**
	 * The injected views are static so the static fillDoctorInfo can reach them; each new
	 * injection overwrites the shared references.
	 */
	@ViewInject(R.id.avatar)
	public static RoundedImageView ivAvatar;

	@ViewInject(R.id.loading)
	private LinearLayout llLoading;
	@ViewInject(R.id.name)
	private static TextView tvName;
	@ViewInject(R.id.tv_doc_pos)
	private static TextView tvDocPos;
	@ViewInject(R.id.tv_teach_pos)
	private static TextView tvTeachPos;

	@ViewInject(R.id.tv_hospital_name)
	private static TextView tvHospitalName;

	@ViewInject(R.id.tv_department_name)
	private static TextView tvDepartment;

	private JSONObject amountJson;

	/**
	 * Last profile parsed by loadDoctorInfo; null until the first successful response, and
	 * replaced on each later one.
	 */
	private DoctorModel mDoctorModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts are registered before super.onCreateView is called, and its result is
		// returned as this fragment's view.
		createContentView(R.layout.actionbar, R.layout.fragment_personal);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvTitle.setText(R.string.title_personal);

		// The left button is hidden and also disabled, so it neither shows nor reacts; the right
		// one becomes a text-only settings entry handled in onClick.
		tvActionBarLeft.setVisibility(View.INVISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarLeft.setEnabled(false);
		tvActionBarRight.setText(R.string.setting);
		tvActionBarRight.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// 加载数据
		loadDoctorInfo();

	}

	public void loadDoctorInfo() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0225");
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				llLoading.setVisibility(View.GONE);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				llLoading.setVisibility(View.GONE);
				// An empty reply returns early, leaving the views and mDoctorModel as they were.
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				// Any exception, such as a missing "errcode" or "msg" key or a Gson failure, is
				// printed and the header keeps its previous values.
				try {
					if (response.getString("errcode").equals("0")) {
						JSONArray array = response.getJSONArray("data");
						// An empty data array also leaves mDoctorModel unchanged; only element 0
						// is ever used.
						if (array == null || array.length() <= 0) {
							return;
						}
						JSONObject result = array.getJSONObject(0);
						mDoctorModel = new Gson().fromJson(result.toString(),
								DoctorModel.class);
						if (mDoctorModel != null) {
							fillDoctorInfo(mDoctorModel);
						}

					} else {
						// A non-zero errcode shows the server's message and keeps the old model.
						ToastUtil.showToast(response.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
	}

	private static void fillDoctorInfo(DoctorModel doctorModel) {
		// The avatar is requested only for a non-empty img, by appending img to a fixed base path;
		// otherwise the previous image stays.
		if (!StringUtils.isEmpty(doctorModel.img)) {
			ImageLoader.getInstance().displayImage(
					"http://img.clinic.example/v1/tfs/" + doctorModel.img, ivAvatar);
		}
		tvName.setText(doctorModel.doctor_name);

		// When level_name is exactly "无", only the clinic name is written and tvTeachPos keeps
		// whatever text it had; otherwise, for example, level_name "教授" goes to tvTeachPos.
		if (doctorModel.level_name.equals("无")) {
			tvDocPos.setText(doctorModel.clinic_name);
		} else {
			tvTeachPos.setText(doctorModel.level_name);
			tvDocPos.setText(doctorModel.clinic_name);
		}

		tvHospitalName.setText(doctorModel.hos_name);
		tvDepartment.setText(doctorModel.dep_name);

	}

	@OnClick(R.id.tv_action_bar_scan)
	public void scan(View view) {

		startActivity(new Intent(getActivity(), ScanQRCodeActivity.class));

	}

	@OnClick(R.id.tv_action_bar_friend)
	public void myFriend(View view) {

		// Passes the stored account's info to the friend list, which replaces this page.
		fController.replaceFragment(MyFriendFragment.newInstance(PrefController
				.getAccount().info));
		MyFriendFragment myFriendFragment = new MyFriendFragment();
	}

	@OnClick(R.id.tv_action_bar_fund)
	public void myFund(View view) {

	}

	@OnClick(R.id.ll_personal_info_layout)
	public void enterMyInfo(View view) {
		// Opened with addFragment, unlike the entries that use replaceFragment; before the first
		// load, mDoctorModel is passed as null.
		MyInfoFragment myInfoFragment = MyInfoFragment
				.newInstance(mDoctorModel);
		fController.addFragment(myInfoFragment);

	}

	@OnClick(R.id.tv_action_bar_information)
	public void myInfo(View view) {
		MyInfoFragment myInfoFragment = MyInfoFragment
				.newInstance(mDoctorModel);
		fController.addFragment(myInfoFragment);

	}

	@OnClick(R.id.tv_action_bar_benefit)
	public void myBenefit(View view) {

		fController.replaceFragment(new MyBenefitFragment());

	}

	@OnClick(R.id.tv_action_bar_publish)
	public void myPublish(View view) {
		fController.replaceFragment(new MyPublishContentFragment());

	}

	@OnClick(R.id.tv_action_bar_qrcode)
	public void myQrCode(View view) {
		// Before the first successful load mDoctorModel is null; the exception from reading
		// clinic_name is caught and printed, and nothing opens.
		try {
			fController.replaceFragment(new MyQRCodeFragment(
					mDoctorModel.clinic_name));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class handles the click first; only the right action-bar button is handled
		// here, opening settings.
		if (v == tvActionBarRight) {
			// 跳转到设置页面
			fController.replaceFragment(new SettingFragment());
		}
	}

}
