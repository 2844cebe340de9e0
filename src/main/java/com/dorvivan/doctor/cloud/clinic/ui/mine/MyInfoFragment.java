/*
 * Displays the logged-in doctor's profile from a DoctorModel passed in the arguments and lets the
 * doctor edit parts of it. fillData copies the model into the views and loads each stored image
 * key, appended to a fixed image-server prefix, through ImageLoader. Hospital, department and
 * position taps open selection activities, and those activities report back through the static
 * listeners at the end of the class. Other fields open a PersonalInfoEditFragment, which calls
 * updateInfo with the edited text. A new avatar arrives from CameraManager in onHeadImgFinish.
 * loadServiceImg then uploads it on a background thread and hands back to the main thread to run
 * updateDoctorImg and updateDoctorPic.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorModel;
import com.dorvivan.doctor.cloud.clinic.ui.login.SelectHospitalActivity;
import com.dorvivan.doctor.cloud.clinic.ui.login.SelectKeshiActivity;
import com.dorvivan.doctor.cloud.clinic.ui.login.SelectPositionActivity;
import com.dorvivan.doctor.cloud.clinic.utils.CameraManager;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends BaseFragment implements
        CameraManager.OnHeadImageManagerFinish, PersonalInfoEditFragment.UpdateInfoListener {

	@ViewInject(R.id.avatar)
	private RoundedImageView ivAvatar;

	@ViewInject(R.id.tvRealName)
	private TextView tvRealName;
	@ViewInject(R.id.tvID)
	private TextView tvID;
	@ViewInject(R.id.tvPhone)
	private TextView tvPhone;
	@ViewInject(R.id.tvEmail)
	private TextView tvEmail;
	/**
	 * These views are static so that the static listener objects below can set their text. All
	 * instances share them, so they hold the views of whichever fragment was injected last.
	 */
	@ViewInject(R.id.tvHospital)
	private static TextView tvHospital;
	@ViewInject(R.id.tvDepart)
	private static TextView tvDepart;
	@ViewInject(R.id.tvDepMobile)
	private TextView tvDepMobile;
	@ViewInject(R.id.tvExpertPos)
	private static TextView tvExpertPos;
	@ViewInject(R.id.tvDisease)
	private TextView tvDisease;
	@ViewInject(R.id.tvExpertDesc)
	private TextView tvExpertDesc;
	@ViewInject(R.id.tvDocCode)
	private TextView tvDocCode;
	@ViewInject(R.id.ivDocImage)
	private ImageView ivDocImage;
	@ViewInject(R.id.tvPosName)
	private TextView tvPosName;
	@ViewInject(R.id.ivPosImage)
	private ImageView ivPosImage;
	@ViewInject(R.id.ivCertiZ)
	private ImageView ivCertiZ;
	@ViewInject(R.id.ivCertiF)
	private ImageView ivCertiF;

	/**
	 * Taken from the arguments. fillData runs only when it is non-null. updateDoctorPic sends its
	 * fields, and updateInfo never changes them.
	 */
	private DoctorModel mDoctorModel;

	private CameraManager mCameraManager;

	/**
	 * Set in onHeadImgFinish before the upload starts. The upload thread compresses it, and
	 * updateDoctorImg shows it once the server accepts the new head image.
	 */
	private Bitmap bitMap;

	/**
	 * Written on the upload thread from the response's "imgName", or "" when it is absent.
	 * updateDoctorImg sends it as "head_img".
	 */
	private String imgName;

	private String imgCertification;

	private String imgCardZ;

	private String imgCardF;

	private String imgLicense;

	private String picurl;

	private Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * The Handler binds to the looper of the thread that builds the fragment, normally the main
	 * thread. Runnables posted from the upload thread therefore run where views can be touched.
	 */
	private Handler handler = new Handler();

	public static MyInfoFragment newInstance(DoctorModel doctorModel) {
		MyInfoFragment fragment = new MyInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable("doctorModel", doctorModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_my_info);
		// This assumes the fragment came from newInstance. Without arguments, getArguments()
		// returns null and this line throws.
		mDoctorModel = (DoctorModel) getArguments().getSerializable(
				"doctorModel");
		// The cast requires the host activity to be MainActivity, otherwise a ClassCastException
		// is thrown here.
		mCameraManager = new CameraManager((MainActivity) getActivity(), this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.my_info);
		if (mDoctorModel != null) {
			fillData();
		}
	}

	private void fillData() {
		// An image is requested only when its key is non-empty. Each key is appended to the same
		// fixed prefix to form the URL.
		if (!StringUtils.isEmpty(mDoctorModel.img))
			
			ImageLoader.getInstance().displayImage(
					"http://img.clinic-host.example/v1/tfs/" + mDoctorModel.img, ivAvatar);
		tvRealName.setText(mDoctorModel.doctor_name);
		tvID.setText(mDoctorModel.doctor_id);
		tvPhone.setText(mDoctorModel.phone);
		tvEmail.setText(mDoctorModel.email);
		tvHospital.setText(mDoctorModel.hos_name);
		tvDepart.setText(mDoctorModel.dep_name);
		tvDepMobile.setText(mDoctorModel.dep_tel);
		tvID.setText(mDoctorModel.doctor_id);
		// When level_name is the placeholder "无", only the clinic name and two spaces are shown.
		// Otherwise the level name follows those two spaces, for example "clinic  level".
		if(mDoctorModel.level_name.equals("无")){
			tvExpertPos.setText(mDoctorModel.clinic_name+"  ");
		}else{
			tvExpertPos.setText(mDoctorModel.clinic_name+"  "+mDoctorModel.level_name);
		}
		tvDisease.setText(mDoctorModel.expertin);
		tvExpertDesc.setText(mDoctorModel.info);
		tvDocCode.setText(mDoctorModel.certification_number);
		if (!StringUtils.isEmpty(mDoctorModel.certification_img))
			ImageLoader.getInstance().displayImage(
					"http://img.clinic-host.example/v1/tfs/" + mDoctorModel.certification_img,
					ivDocImage);
		tvPosName.setText(mDoctorModel.license_number);
		if (!StringUtils.isEmpty(mDoctorModel.license_img))
			ImageLoader.getInstance().displayImage(
					"http://img.clinic-host.example/v1/tfs/" + mDoctorModel.license_img,
					ivPosImage);
		if (!StringUtils.isEmpty(mDoctorModel.card_front_img))
			ImageLoader.getInstance().displayImage(
					"http://img.clinic-host.example/v1/tfs/" + mDoctorModel.card_front_img,
					ivCertiZ);
		if (!StringUtils.isEmpty(mDoctorModel.card_back_img))
			ImageLoader.getInstance().displayImage(
					"http://img.clinic-host.example/v1/tfs/" + mDoctorModel.card_back_img,
					ivCertiF);
	}

	@OnClick(R.id.avatar)
	public void clickAvatar(View view) {
		mCameraManager.showAvatarDialog();
	}

	@OnClick(R.id.tvHospital)
	public void clickHospital(View view) {
		Intent intent = new Intent(getActivity(),SelectHospitalActivity.class);
		intent.putExtra("type","1");
		startActivity(intent);
	}

	@OnClick(R.id.tvDepart)
	public void clickDepart(View view) {
		Intent intent = new Intent(getActivity(),SelectKeshiActivity.class);
		intent.putExtra("type","1");
		startActivity(intent);
	}

	@OnClick(R.id.tvDepMobile)
	public void clickDepMobile(View view) {
		String phone_name = tvDepMobile.getText().toString();

		// The edit fragment is added on top with this fragment as its listener. updateInfo later
		// receives the section constant together with the edited text.
		PersonalInfoEditFragment fragment = PersonalInfoEditFragment
				.newInstance(Contants.PERSONAL_EDIT_SECTION_PHONE_NUM,
						phone_name);
		fragment.setListener(this);
		fController.addFragment(fragment);
	}

	@OnClick(R.id.tvEmail)
	public void clickEmail(View view) {
		String ema_name = tvEmail.getText().toString();
		PersonalInfoEditFragment fragment = PersonalInfoEditFragment
				.newInstance(Contants.PERSONAL_EDIT_EMA_NAME,
						ema_name);
		fragment.setListener(this);
		fController.addFragment(fragment);
	}

	@OnClick(R.id.tvExpertPos)
	public void clickExpertPos(View view) {
		Intent intent = new Intent(getActivity(),SelectPositionActivity.class);
		intent.putExtra("type","1");
		startActivity(intent);
	}

	@OnClick(R.id.tvDisease)
	public void clickDisease(View view) {
		String expertin = tvDisease.getText().toString();
		PersonalInfoEditFragment fragment = PersonalInfoEditFragment
				.newInstance(Contants.PERSONAL_EDIT_DISEASE_NAME,
						expertin);
		fragment.setListener(this);
		fController.addFragment(fragment);
	}

	@OnClick(R.id.tvcomit)
	public void clickDesc(View view) {
		String desc = tvExpertDesc.getText().toString();
		PersonalInfoEditFragment fragment = PersonalInfoEditFragment
				.newInstance(Contants.PERSONAL_EDIT_INFO_NAME, desc);
		fragment.setListener(this);
		fController.addFragment(fragment);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The action bar's left button goes back through the activity.
		if (v == tvActionBarLeft) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to CameraManager together with its requestCode. No filtering
		// is done here, so CameraManager decides whether the result is a photo or crop it should
		// handle.
		mCameraManager.onActivityResult(requestCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void loadServiceImg() {
		// The upload runs on a plain Thread because Android rejects network calls on the main
		// thread.
		new Thread() {
			public void run() {
				String httpUrl = "http://openapi.clinic-host.example/rest/upload/androidGeneralUpload.do";
				HttpPost post = new HttpPost(httpUrl);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The whole bitmap is encoded as a JPEG at quality 100 into memory before being
				// wrapped as a stream.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
				MultipartEntity Mentity = new MultipartEntity();
				try {
					// The multipart "data" part is the JSON form of this map,
					// {"btype":"0","type":".jpg"}, sent next to the "file" part.
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("btype", "0");
					dataMap.put("type", ".jpg");
					StringBody data = new StringBody(gson.toJson(dataMap));
					InputStreamBody inFile = new InputStreamBody(sbs,
							"MultipartFile");
					Mentity.addPart("data", data);
					Mentity.addPart("file", inFile);
					post.setEntity(Mentity);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(post);
					Log.i("info", "StatusCode1==>"
							+ httpResponse.getStatusLine().getStatusCode());
					// Only HTTP 200 is parsed. Any other status is logged and the upload ends with
					// no callback.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						// Parsing into Map.class turns the nested "data" object into a Map as
						// well, which the cast below depends on.
						Map resMap = gson.fromJson(result, Map.class);
						if ("success".equals(resMap
								.get("status"))) {
							if (resMap.get("data") != null
									&& !"".equals(resMap
											.get("data"))) {
								Map photoUrlMap = (Map<String, Object>) resMap
										.get("data");
								imgName = photoUrlMap.get("imgName") == null ? ""
										: photoUrlMap.get("imgName").toString();
								picurl = photoUrlMap.get("picurl") == null ? ""
										: photoUrlMap.get("picurl").toString();
								System.out.println("data=================="
										+ gson.toJson(photoUrlMap));
								// Both follow-up requests run only when the server returned a
								// non-empty imgName. They are posted to the main thread because
								// their callbacks update views.
								if (!"".equals(imgName)) {
									
									handler.post(new Runnable() {
										@Override
										public void run() {
											updateDoctorImg();
											updateDoctorPic();
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure in building, sending or parsing the upload, including a bad
					// cast, is printed and dropped. The user gets no message.
					e.printStackTrace();
					e.getMessage();
				}
			};
		}.start();
	}

	/**
	 * Posts command "0109" with imgName. On errcode "0" the avatar shows the local bitmap rather
	 * than reloading it from the server, and then updateDoctorInfo refreshes the personal page.
	 */
	private void updateDoctorImg() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0109");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("head_img", imgName);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				MyInfoFragment.this.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				MyInfoFragment.this.closeLoadingDialog();
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					// getString throws JSONException when "errcode" is missing. The catch below
					// handles that, so the avatar is left unchanged.
					if (response.getString("errcode").equals("0")) {
						ivAvatar.setImageBitmap(bitMap);
						updateDoctorInfo();

					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

		});
	}

	/**
	 * Posts command "0225" with the profile fields as they are in mDoctorModel. A successful reply
	 * triggers nothing further here.
	 */
	private void updateDoctorPic() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0225");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("email", mDoctorModel.email);
		params.put("hos_name", mDoctorModel.hos_name);
		params.put("dep_name", mDoctorModel.dep_name);
		params.put("dep_tel", mDoctorModel.dep_tel);
		params.put("level_name", mDoctorModel.level_name);
		params.put("clinic_name", mDoctorModel.clinic_name);
		params.put("expertin", mDoctorModel.expertin);
		params.put("info", mDoctorModel.info);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				MyInfoFragment.this.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				MyInfoFragment.this.closeLoadingDialog();
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					if (response.getString("errcode").equals("0")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

		});
	}

	@Override
	public void onHeadImgFinish(Bitmap bitmap) {
		// A null bitmap is ignored, so no upload starts and the current avatar stays.
		if (bitmap != null) {
			bitMap = bitmap;
			loadServiceImg();
		}
	}

	private void updateDoctorInfo() {
		// The personal page is looked up by the tag "mine". If it is not in the fragment manager,
		// nothing is refreshed. Its static avatar is reset to the default before loadDoctorInfo
		// reloads the doctor data.
		PersonalFragment personalFragment = (PersonalFragment) fController
				.findFragmentByTag("mine");
		if (personalFragment != null) {
			PersonalFragment.ivAvatar.setImageResource(R.drawable.default_avatar);
			personalFragment.loadDoctorInfo();
		}
	}

	/**
	 * Called by SelectPositionActivity with the chosen position text. An empty string leaves the
	 * current text as it is.
	 */
	public static SelectPositionActivity.UpdatePosListener posListener = new SelectPositionActivity.UpdatePosListener() {
		@Override
		public void updatePos(String info) {
			Log.i("rrrrrr", info);
			if(!"".equals(info)){
				tvExpertPos.setText(info);
			}
		}
	};

	@Override
	public void updateInfo(int updateType, String info) {
		// The personal page is refreshed first. The switch then writes the text into the view that
		// matches the section constant, and an unknown type only refreshes.
		updateDoctorInfo();
		switch (updateType) {
		case Contants.PERSONAL_EDIT_HOS_NAME:
			tvHospital.setText(info);
			break;
		case Contants.PERSONAL_EDIT_DEP_NAME:
			tvDepart.setText(info);
			break;
		case Contants.PERSONAL_EDIT_POS_NAME:
			tvExpertPos.setText(info);
			break;
		case Contants.PERSONAL_EDIT_DISEASE_NAME:
			tvDisease.setText(info);
			break;
		case Contants.PERSONAL_EDIT_INFO_NAME:
			tvExpertDesc.setText(info);
			break;
		case Contants.PERSONAL_EDIT_EMA_NAME:
			tvEmail.setText(info);
			break;
		case Contants.PERSONAL_EDIT_SECTION_PHONE_NUM:
			tvDepMobile.setText(info);
			break;
		}
	}
	//获取科室
	public static SelectKeshiActivity.UpdateKSListener ksListener = new SelectKeshiActivity.UpdateKSListener() {
		@Override
		public void updatekeshi(String info) {
			if(!"".equals(info)){
				tvDepart.setText(info);
			}
		}
	};
	//获取医院
	public static SelectHospitalActivity.UpdatehosListener hosListener = new SelectHospitalActivity.UpdatehosListener() {
		@Override
		public void updatehos(String info) {
			if(!"".equals(info)){
				tvHospital.setText(info);
			}
		}
	};
}
