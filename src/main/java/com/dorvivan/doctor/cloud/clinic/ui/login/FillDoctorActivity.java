/*
 * Collects a doctor's registration details and photos and submits them to the server. Text fields
 * are filled by typing or by child screens started with startActivityForResult, and
 * onActivityResult writes their results back into the views and into fields such as hos_name,
 * pos_clinical and pos_teach. Tapping a photo area stores a slot number in cameraType and opens
 * the CameraManager dialog. A non-null bitmap passed to onHeadImgFinish is uploaded on a
 * background thread, and the image name the server returns is stored in that slot's *_img field on
 * the main thread. submit then checks the required values, and upData posts everything in one
 * request, opening DataAuditActivity after the user confirms success.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.CameraManager;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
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
import org.json.JSONObject;

/**
 * ContentView and ViewInject are xUtils annotations that bind the layout and the fields below to
 * views. onCreate uses those views right after super.onCreate returns, so they must be bound by
 * then.
 */
@ContentView(R.layout.activity_fill_doctor_info)
public class FillDoctorActivity extends BaseActivity implements
		CameraManager.OnHeadImageManagerFinish {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. The name screen uses
	 * the literal 5, which does not clash with these four.
	 */
	public static final int REQUSETCODE_ETIDPHONE = 0;
	public static final int REQUSETCODE_EDITPOS = 1;
	public static final int REQUSETCODE_SELECT_HOS = 2;
	public static final int REQUSETCODE_SELECT_KESHI = 3;

	/**
	 * Tapping these four areas or the avatar sets cameraType to 1 to 5 before the photo dialog
	 * opens.
	 */
	@ViewInject(R.id.camera_doc_cetificate)
	private View docCertiView;
	@ViewInject(R.id.camera_IDcard_front)
	private View idCardFrontView;
	@ViewInject(R.id.camera_IDcard_back)
	private View idCardBackView;
	@ViewInject(R.id.camera_zhiye_cetificate)
	private View zhiyeView;
	@ViewInject(R.id.info_avatar)
	private View avatar;
	@ViewInject(R.id.hospital_name)
	private TextView etHospitalName;
	@ViewInject(R.id.keshi_name)
	private EditText etKeshiName;
	@ViewInject(R.id.postion_name)
	private EditText etPosName;
	@ViewInject(R.id.expert_desc)
	private EditText etExpert_desc;
	@ViewInject(R.id.info_phone)
	private EditText etPhone;
	@ViewInject(R.id.info_card_id)
	private EditText etCard_Id;
	@ViewInject(R.id.input_real_name)
	private TextView etRealName;
	@ViewInject(R.id.info_ceticify_num)
	private EditText etCeticify_Num;
	@ViewInject(R.id.info_zhiye_num)
	private EditText etZhiye_Num;
	@ViewInject(R.id.info_disease)
	private EditText etDisease;
	@ViewInject(R.id.ibinfo_ceticify_num)
	private ImageButton ibinfo_certicify_num;
	@ViewInject(R.id.ibinfo_card_id)
	private ImageButton ibinfo_card_id;
	@ViewInject(R.id.ibinfo_zhiye_num)
	private ImageButton ibinfo_zhiye_num;
	@ViewInject(R.id.ibRealnameClear)
	private ImageButton ibRealnameClear;
	@ViewInject(R.id.ibDiseaseClear)
	private ImageButton ibDiseaseClear;
	@ViewInject(R.id.ibexpert_descClear)
	private ImageButton ibExpert_descClear;

	/**
	 * For each document slot, the tv* label is hidden and the iv* preview is shown once that
	 * slot's upload succeeds.
	 */
	@ViewInject(R.id.tvCertification)
	private TextView tvCertification;
	@ViewInject(R.id.tvLicense)
	private TextView tvLicense;
	@ViewInject(R.id.tvIDcard)
	private TextView tvIDcard;
	@ViewInject(R.id.tvIDcard_back)
	private TextView tvIDcardback;
	@ViewInject(R.id.ivCertification)
	private ImageView ivCertification;
	@ViewInject(R.id.ivLicense)
	private ImageView ivLicense;
	@ViewInject(R.id.ivIDcard)
	private ImageView ivIDcard;
	@ViewInject(R.id.ivIDcard_back)
	private ImageView ivIDCardback;
	@ViewInject(R.id.avatar)
	private ImageView ivAvatar;
	@ViewInject(R.id.submit)
	private Button btnSubmit;

	private Intent intent;

	/**
	 * Copied from the views in submit and then sent by upData, so they hold whatever was on screen
	 * at the last submit.
	 */
	private String certification_num;
	private String lience_num;
	/**
	 * Set only from the position picker's result. upData sends them as clinic_name and level_name,
	 * so they stay null until a position is picked.
	 */
	private String pos_clinical;
	private String pos_teach;
	private String realName;
	/**
	 * Set only from the hospital picker's result and sent by upData. hospitalName, read from the
	 * view in submit, is used only for the empty check.
	 */
	private String hos_name;
	private String tel_num;
	private String card_id;
	private String hospitalName;

	private String keshiName;
	private String posName;

	/**
	 * These start as "" so that StringUtils.isEmpty in submit fails until an upload stores a
	 * server image name. submit checks every one except card_back_img.
	 */
	private String card_front_img = "";
	private String card_back_img = "";
	private String license_img = "";
	private String avatar_img = "";
	private String certification_img = "";

	private CameraManager mCameraManager;
	/**
	 * Photo slot for the next upload: 1 certification, 2 license, 3 ID front, 4 ID back, 5 avatar.
	 * It is set in onClick and copied when each upload starts.
	 */
	private int cameraType;
	/**
	 * Last bitmap passed to onHeadImgFinish, read by the upload thread when that thread runs.
	 */
	private Bitmap bitMap;
	/**
	 * Taken from the launching intent. It is sent as "mobile" by upData and passed on to the
	 * hospital picker.
	 */
	private String mobile;
	
	
	/**
	 * Builds the upload's JSON data part and parses the upload response into a Map.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();
	private int selected_hos_id;
	/**
	 * Created with the activity on the main thread, so its posts run there. The upload thread uses
	 * it to update views.
	 */
	private Handler handler = new Handler();
	private String keshi_shi_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("==>>onCreate", "FillDoctorActivity");
		tvTitle.setText(R.string.fill_doctor_info);
		mobile = getIntent().getStringExtra("mobile");
		// commit writes the value synchronously under the key log_mobile, before any other work in
		// onCreate.
		getSharedPreferences("log_mobile", Context.MODE_PRIVATE).edit().putString("log_mobile", mobile).commit();
		System.out.println("传递的手机号-FillDoctorActivity--"+mobile);
		// Each watcher keeps the id of its own field. afterTextChanged acts only on the five ids
		// that have a clear button, so the watchers on name, hospital, department, position and
		// phone do nothing.
		etRealName.addTextChangedListener(new MyTextWatcher(etRealName.getId()));
		etHospitalName.addTextChangedListener(new MyTextWatcher(
				etHospitalName.getId()));
		etKeshiName.addTextChangedListener(new MyTextWatcher(etKeshiName
				.getId()));
		etPosName.addTextChangedListener(new MyTextWatcher(etPosName.getId()));
		etDisease.addTextChangedListener(new MyTextWatcher(etDisease.getId()));
		etExpert_desc.addTextChangedListener(new MyTextWatcher(etExpert_desc
				.getId()));
		etPhone.addTextChangedListener(new MyTextWatcher(etPhone.getId()));
		etCeticify_Num.addTextChangedListener(new MyTextWatcher(etCeticify_Num
				.getId()));
		etZhiye_Num
				.addTextChangedListener(new MyTextWatcher(etZhiye_Num.getId()));
		etCard_Id.addTextChangedListener(new MyTextWatcher(etCard_Id.getId()));

		// The activity is the listener for all of these. onClick dispatches on the view id after
		// calling BaseActivity's onClick.
		etRealName.setOnClickListener(this);
		etPhone.setOnClickListener(this);
		etPosName.setOnClickListener(this);
		etHospitalName.setOnClickListener(this);
		etKeshiName.setOnClickListener(this);
		ibRealnameClear.setOnClickListener(this);
		ibDiseaseClear.setOnClickListener(this);
		ibExpert_descClear.setOnClickListener(this);
		ibinfo_certicify_num.setOnClickListener(this);
		ibinfo_zhiye_num.setOnClickListener(this);
		ibinfo_card_id.setOnClickListener(this);
		avatar.setOnClickListener(this);
		docCertiView.setOnClickListener(this);
		zhiyeView.setOnClickListener(this);
		idCardFrontView.setOnClickListener(this);
		idCardBackView.setOnClickListener(this);
		// 初始化相机图片管理类
		mCameraManager = new CameraManager(this);
		mCameraManager.setNeedCrop(true);

	}

    @OnClick(R.id.submit)
	public void submit(View view) {
		// Fields are read into members here because upData reads them from the members, not from
		// the views.
		realName = etRealName.getText().toString();
		hospitalName = etHospitalName.getText().toString();
		keshiName = etKeshiName.getText().toString();
		posName = etPosName.getText().toString();
		certification_num = etCeticify_Num.getText().toString();		
		lience_num = etZhiye_Num.getText().toString();
		tel_num = etPhone.getText().toString();
		card_id = etCard_Id.getText().toString();
		// The checks run in a fixed order and only the first missing item is shown. For example,
		// with every value filled except the license image and the avatar, the toast asks for the
		// license certificate only. Phone, ID number and ID back image are not checked.
		if (StringUtils.isEmpty(realName)) {
			ToastUtil.customToast(getString(R.string.input_your_realname));
		} else if (StringUtils.isEmpty(hospitalName)) {
			ToastUtil.customToast(getString(R.string.input_hospital_name));
		} else if (StringUtils.isEmpty(keshiName)) {
			ToastUtil.customToast(getString(R.string.input_keshi_realname));
		} else if (StringUtils.isEmpty(posName)) {
			ToastUtil.customToast(getString(R.string.input_pos_realname));
		} else if (StringUtils.isEmpty(certification_num)) {
			ToastUtil.customToast(getString(R.string.input_cetify_num));
		} else if (StringUtils.isEmpty(lience_num)) {
			ToastUtil.customToast(getString(R.string.input_zhiye_num));
		} else if (StringUtils.isEmpty(certification_img)) {
			ToastUtil.customToast(getString(R.string.input_doctor_certificate));
		} else if (StringUtils.isEmpty(license_img)) {
			ToastUtil.customToast(getString(R.string.input_doctor_zhiye_certificate));
		} else if (StringUtils.isEmpty(card_front_img)) {
			ToastUtil.customToast(getString(R.string.input_upload_IDcard_front));
		} else if (StringUtils.isEmpty(avatar_img)) {
			ToastUtil.customToast(getString(R.string.input_upload_avatar));
		} else {
			upData();
		}
	}

	public void upData() {
		// Text values and the stored image names are sent as plain form parameters. The images
		// themselves were already sent by loadServiceImg.
		RequestParams params = new RequestParams();
		params.put("cmd", "0113");
		params.put("mobile", mobile);
		params.put("name", realName);
		// hos_name comes from the hospital picker, while dep_name uses the department text read
		// from the view in submit.
		params.put("hos_name", hos_name);
		params.put("dep_name", keshiName);
		params.put("clinic_name", pos_clinical);
		params.put("level_name", pos_teach);
		params.put("dep_tel", tel_num);
		params.put("certification_number", certification_num);
		params.put("certification_img", certification_img);
		// Each *_ext is "jpg", which matches the JPEG compression used when the image was
		// uploaded.
		params.put("certification_ext", "jpg");
		params.put("license_number", lience_num);
		params.put("license_img", license_img);
		params.put("license_ext", "jpg");
		params.put("id_card", card_id);
		params.put("card_front_img", card_front_img);
		params.put("card_front_ext", "jpg");
		params.put("card_back_img", card_back_img);
		params.put("card_back_ext", "jpg");
		params.put("head_img", avatar_img);
		params.put("head_ext", "jpg");
		System.out.println("请求参数-241row---" + params.toString());
		Log.d("params====>", params.toString());
		Log.d("certification_img====>", certification_img + "");

		// The loading dialog stays up until a callback runs. Both onFailure and onSuccess close it
		// before doing anything else.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
				ToastUtil.showToast("注册不成功，请重新注册");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				 // The dialog is closed before this early return, so an empty or null response
				 // leaves the screen as it is, with no message.
				 if (mContext == null || response == null ||
				 response.toString().isEmpty()) {
				 return ;
				 }
				System.out.println("FillDoctorActivity---response--" + response.toString());
				try {
					// errcode is compared as the string "0". If errcode or msg is missing,
					// getString throws, and the catch below only logs it.
					if (response.getString("errcode").equals("0")) {
					    Toast.makeText(FillDoctorActivity.this, "信息提交成功", Toast.LENGTH_SHORT).show();
						// This dialog is modal. The activity finishes only when its confirm button
						// is pressed.
						final Dialog dialog = Utils.initDialog(mContext,getString(R.string.regist_suc_wait_audit));
						dialog.findViewById(R.id.btnDialogConfirm)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// setResult is called before finish so the screen that
										// started this one receives RESULT_OK.
										FillDoctorActivity.this
												.setResult(Activity.RESULT_OK);
										FillDoctorActivity.this.startActivity(
												new Intent(FillDoctorActivity.this,DataAuditActivity.class));
										FillDoctorActivity.this.finish();
									}
								});

						dialog.show();                               
					} else {
						// On a non-zero errcode, the server's msg text is shown as the error.
						ToastUtil.showToast(response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// The slot must be set before the dialog opens, because the upload started later reads
		// cameraType to choose its target field.
		case R.id.info_avatar:// 修改头像
			cameraType = 5;
			mCameraManager.showAvatarDialog();
			break;
		// Uses the literal request code 5, which onActivityResult handles by filling the name
		// view.
		case R.id.input_real_name:// 跳转到姓名页面
			intent = new Intent(this, NameUpdataActivity.class);
			startActivityForResult(intent, 5);
			break;
		// The mobile number is forwarded to the hospital picker along with type "0".
		case R.id.hospital_name:
			intent = new Intent(this, SelectHospitalActivity.class);
			intent.putExtra("type", "0");
			intent.putExtra("mobile", mobile);
			startActivityForResult(intent, REQUSETCODE_SELECT_HOS);
			break;
		case R.id.keshi_name:
			intent = new Intent(this, SelectKeshiActivity.class); // 传递科室type

			intent.putExtra("type", "0");
			startActivityForResult(intent, REQUSETCODE_SELECT_KESHI);

			break;
		// The braces scope a local intent that hides the intent field. It is used only for this
		// launch.
		case R.id.postion_name: { // 选择职位
			Intent intent = new Intent(this, SelectPositionActivity.class);
			intent.putExtra("type", "0");
			startActivityForResult(intent, REQUSETCODE_EDITPOS);
			break;
		}
		case R.id.ibDiseaseClear:
			etDisease.setText(null);
			break;
		case R.id.ibexpert_descClear:
			etExpert_desc.setText(null);
			break;
		// The current phone text is passed as BEFOREDATA with EDITTYPE 9. The edited value returns
		// as EDITDATA under REQUSETCODE_ETIDPHONE.
		case R.id.info_phone:
			String txtPhone = etPhone.getText().toString();// 点击跳转后要传递参数
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("EDITTYPE", 9);
			intent.putExtra("BEFOREDATA", txtPhone);
			startActivityForResult(intent, REQUSETCODE_ETIDPHONE);
			break;
		case R.id.ibinfo_ceticify_num:
			etCeticify_Num.setText(null);
			break;
		case R.id.camera_doc_cetificate:// 医生证
			cameraType = 1;
			mCameraManager.showAvatarDialog();
			break;
		case R.id.ibinfo_card_id:
			etCard_Id.setText(null);
			break;
		case R.id.ibinfo_zhiye_num:
			etZhiye_Num.setText(null);
			break;
		case R.id.camera_zhiye_cetificate:// 执业证
			cameraType = 2;
			mCameraManager.showAvatarDialog();
			break;
		case R.id.camera_IDcard_front:
			cameraType = 3;
			mCameraManager.showAvatarDialog();
			break;
		case R.id.camera_IDcard_back:
			cameraType = 4;
			mCameraManager.showAvatarDialog();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches mCameraManager first, whatever its resultCode. The switch below
		// ignores request codes it does not list.
		mCameraManager.onActivityResult(requestCode, data);
		// Only RESULT_OK results are handled, and in that case each branch reads extras from data.
		if (resultCode == Activity.RESULT_OK) {
			String editData;
			String posData;
			switch (requestCode) {

			case REQUSETCODE_ETIDPHONE:
				editData = data.getStringExtra("EDITDATA");
				System.out.println("result===editData==" + editData);
				etPhone.setText(editData);
				break;
			case REQUSETCODE_EDITPOS:
				// The position result is shown as is, then split into its two titles.
				posData = data.getStringExtra("ALLPOS");
				System.out.println("result--FillDoctorActivity-allPos==" + posData);
				etPosName.setText(posData);
				// A non-empty value must contain a tab. The clinical title is the text before the
				// first tab, and the teaching title starts two characters after it. For example,
				// "Attending\t\tLecturer" becomes "Attending--Lecturer"; indexOf("-") is 9, so
				// pos_clinical is "Attending" and pos_teach is substring(11), "Lecturer".
				if (posData != null && !posData.equals("")) {
					String posDataChg = posData.replaceAll("\t", "-");
					pos_clinical = posDataChg.substring(0,
							posDataChg.indexOf("-"));
					pos_teach = posDataChg.substring(posDataChg.indexOf("-") + 2);
					System.out.println("临床职称--" + pos_clinical + "教学职称--"
							+ pos_teach);

				}
				break;
		
			case REQUSETCODE_SELECT_HOS:
				// hos_name is what upData sends. The view only displays it.
				hos_name = data.getStringExtra("SELECTED_HOS_NAME");
				etHospitalName.setText(hos_name);
				System.out.println("selected_hos_id==" + selected_hos_id
						+ hos_name);
				break;
			case REQUSETCODE_SELECT_KESHI:
				// The department name is kept only in the view, and submit reads it back from
				// there.
				keshi_shi_name = data.getStringExtra("KESHIDATA");
				System.out.println("FillDoctorActivity-科室-keshi_shi_name---" + keshi_shi_name);
				etKeshiName.setText(keshi_shi_name);
				break;
			case 5:
				System.out
						.println("result===editData==`````````````````````");
				String textName = data.getStringExtra("name");
				etRealName.setText(textName);
				
				break;
			}
		}
	}

	@Override
	public void onHeadImgFinish(Bitmap bitmap) {
		// A null bitmap is ignored, so the slot keeps its previous image and name.
		if (bitmap != null) {
			bitMap = bitmap;
			loadServiceImg();

		}
	}

	private void upload(Bitmap bitmap) {
		byte[] data = mCameraManager.createImageData(bitmap);
		byte[] base64 = Base64.encode(data, Base64.DEFAULT);
		String uploadfile = new String(base64);

		switch (cameraType) {
		case 1:
			certification_img = uploadfile;
			this.ivCertification.setVisibility(View.VISIBLE);
			break;
		case 2:
			license_img = uploadfile;

			this.ivLicense.setVisibility(View.VISIBLE);
			break;
		case 3:
			card_front_img = uploadfile;
			this.ivIDcard.setVisibility(View.VISIBLE);
			break;
		case 4:
			card_back_img = uploadfile;
			this.ivIDCardback.setVisibility(View.VISIBLE);
			break;
		case 5:// 点击上传用户头像
			avatar_img = uploadfile;
			ivAvatar.setImageBitmap(bitmap);
			break;
		}
	}

	private void loadServiceImg() {

		// execute blocks, and network I/O is not allowed on the main thread, so the whole upload
		// runs in its own thread. It reads bitMap at the time it runs; the slot is taken now.
		final int cameraType = this.cameraType;
		new Thread() {
			@Override
			public void run() {

				// Sends a multipart POST with two parts: a JSON "data" part and the JPEG bytes as
				// "file".
				String httpUrl = Contants.OPENAPI_IMG_UPLOAD;
				HttpPost post = new HttpPost(httpUrl);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The JPEG is compressed at quality 100 into memory before the request is built,
				// and read back as a stream.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
				MultipartEntity Mentity = new MultipartEntity();

				try {
					Map<String, String> dataMap = new HashMap<String, String>();
					// The data part is the JSON {"btype":"0","type":".jpg"}.
					dataMap.put("btype", "0");
					dataMap.put("type", ".jpg");
					StringBody data = new StringBody(gson.toJson(dataMap));

					InputStreamBody inFile = new InputStreamBody(sbs,
							"MultipartFile");
					Mentity.addPart("data", data);
					Mentity.addPart("file", inFile);
					post.setEntity(Mentity);
					// A new DefaultHttpClient is made for each upload.
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(post);
					Log.i("info", "StatusCode1==>"
							+ httpResponse.getStatusLine().getStatusCode());
					// Only status 200 is processed. Any other status ends the thread, and the slot
					// field keeps its earlier value.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						// The expected reply has "status" set to "success" and an object "data"
						// holding "imgName". Gson turns nested objects into Maps.
						Map resMap = gson.fromJson(result, Map.class);
						if ("success".equals(resMap.get("status"))
								&& resMap.get("data") != null
								&& !"".equals(resMap.get("data"))) {

							// data must be a JSON object here. Any other non-empty value fails the
							// cast, and the catch below handles it.
							Map photoUrlMap = (Map) resMap.get("data");
							// A missing imgName becomes "", which skips the update, so submit
							// still sees the slot as empty.
							final String imgName = photoUrlMap.get("imgName") == null ? ""
									: photoUrlMap.get("imgName").toString();
							System.out.println("data==================" + avatar_img + "***" + card_front_img);
							if (!"".equals(imgName)) {
								// Views can only be changed on the main thread, so the result is
								// posted through handler.
								handler.post(new Runnable() {
									@Override
									public void run() {
										// cameraType is the slot chosen when this upload started,
										// so the result lands in that slot even if another was
										// chosen since. Each case replaces the field with this
										// upload's imgName, and that name is what upData later sends.
										switch (cameraType) {

										case 1:
											certification_img = imgName;// 资格证上传到服务器成功后
											ivCertification
													.setVisibility(View.VISIBLE);
											
											// The preview is loaded from BASE_IMAGE_URL followed
											// by the stored image name. The label is then hidden
											// so only the image shows.
											ImageLoader
													.getInstance()
													.displayImage(
															Contants.BASE_IMAGE_URL
																	+ certification_img,
															ivCertification);
											tvCertification
													.setVisibility(View.GONE);
											break;
										case 2:
											license_img = imgName;
											ivLicense
													.setVisibility(View.VISIBLE);
											ImageLoader
													.getInstance()
													.displayImage(
															Contants.BASE_IMAGE_URL
																	+ license_img,
															ivLicense);
											tvLicense
													.setVisibility(View.GONE);
											break;
										case 3:
											card_front_img = imgName;
											ivIDcard.setVisibility(View.VISIBLE);
											ImageLoader
													.getInstance()
													.displayImage(
															Contants.BASE_IMAGE_URL
																	+ card_front_img,
															ivIDcard);
											tvIDcard.setVisibility(View.GONE);
											break;
										case 4:
											card_back_img = imgName;
											ivIDCardback
													.setVisibility(View.VISIBLE);
											ImageLoader
													.getInstance()
													.displayImage(
															Contants.BASE_IMAGE_URL
																	+ card_back_img,
															ivIDCardback);
											tvIDcardback
													.setVisibility(View.GONE);
											break;
										case 5:// 点击上传用户头像
											// Unlike the document slots, the avatar only replaces
											// the image; no label or visibility changes.
											avatar_img = imgName;
											ImageLoader
													.getInstance()
													.displayImage(
															Contants.BASE_IMAGE_URL
																	+ avatar_img,
															ivAvatar);
											break;
										}
									}
								});
							}
						}

					}
				} catch (Exception e) {
					// Network, parsing and cast failures are only logged. The user sees no
					// message, and the slot keeps its previous name.
					e.printStackTrace();
					e.getMessage();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("==>>onDestroy", "FillDoctorActivity");
	}

	/**
	 * Android calls this only for configuration changes the activity declares it handles.
	 * Otherwise the activity is recreated. Here it only defers to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Toggles a field's clear button by the field's text. The field is identified by the view id
	 * given at construction.
	 */
	public class MyTextWatcher implements TextWatcher {
		private int resId;

		public MyTextWatcher(int resId) {
			this.resId = resId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * For the five fields with a clear button, typing the first character shows the button and
		 * deleting the last one hides it. Clearing through the button calls setText(null), which
		 * also ends here with empty content and hides it.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			switch (resId) {
			case R.id.info_disease:
				if (content.length() > 0) {
					ibDiseaseClear.setVisibility(View.VISIBLE);
				} else {
					ibDiseaseClear.setVisibility(View.GONE);
				}
				break;
			case R.id.expert_desc:

				if (content.length() > 0) {
					ibExpert_descClear.setVisibility(View.VISIBLE);
				} else {

					ibExpert_descClear.setVisibility(View.GONE);
				}
				break;
			case R.id.info_ceticify_num:
				if (content.length() > 0) {
					ibinfo_certicify_num.setVisibility(View.VISIBLE);
				} else {
					ibinfo_certicify_num.setVisibility(View.GONE);
				}
				break;
			case R.id.info_card_id:
				if (content.length() > 0) {
					ibinfo_card_id.setVisibility(View.VISIBLE);
				} else {

					ibinfo_card_id.setVisibility(View.GONE);
				}
				break;
			case R.id.info_zhiye_num:
				if (content.length() > 0) {
					ibinfo_zhiye_num.setVisibility(View.VISIBLE);
				} else {
					ibinfo_zhiye_num.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	}
}
