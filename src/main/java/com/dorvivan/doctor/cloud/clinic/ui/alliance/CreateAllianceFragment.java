/*
 * Builds the form for creating a new alliance: a name, a description with a live length counter, a
 * cover photo, and invited members. The photo flows through CameraManager into onHeadImgFinish. A
 * background thread then uploads it as a multipart JPEG and stores the returned image name in img.
 * Member picks come back through onContactsSelected, which rebuilds the avatar row and joins the
 * ids into member_ids. create refuses to post until both the name and img are non-empty, then
 * sends everything in one request.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.ContactsModel;
import com.dorvivan.doctor.cloud.clinic.utils.CameraManager;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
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
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for both the cropped head image and the member picker. Rows are
 * inflated without a parent, which the lint suppression covers.
 */
@SuppressLint("InflateParams")
public class CreateAllianceFragment extends BaseFragment implements CameraManager.OnHeadImageManagerFinish, SelectAllianceMemberFragment.OnContactsSelectedListener
{
	@ViewInject(R.id.tv_num)
	private TextView tvNum;
	
	@ViewInject(R.id.et_alliance_name)
	private EditText etAllianceName;
	@ViewInject(R.id.et_alliance_content)
	private EditText etAllianceDesc;
	@ViewInject(R.id.add_pic)
	private RoundedImageView ivPic;
	@ViewInject(R.id.ll_members)
	private LinearLayout llMembers;
	
	private CameraManager mCameraManager;
	/**
	 * Comma-joined doctor ids, for example "12,34". The value stays null until a selection arrives
	 * and becomes "" after an empty selection.
	 */
	private String member_ids;
	private String member_names;
	/**
	 * The uploaded image name, written by the upload thread. create checks it to make sure a photo
	 * finished uploading.
	 */
	private String img;
	private Handler handler;
	private Bitmap bitMap;
	private Looper looper;
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		createContentView(R.layout.actionbar, R.layout.create_alliance);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.create_alliance);
		// Created once per fragment instance. It needs the host to be MainActivity, or the cast
		// throws.
		if (mCameraManager == null) {
			mCameraManager = new CameraManager((MainActivity) getActivity(), this);
		}
		
		etAllianceDesc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only displays the count. For example, 25 characters show "25/300".
				tvNum.setText(s.toString().length() + "/300");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@OnClick(R.id.ll_upload)
	public void uploadPhoto(View v) {
		mCameraManager.showAvatarDialog();
	}
	
	@OnClick(R.id.ll_invite)
	public void inviteMembers(View v) {
		SelectAllianceMemberFragment fragment = new SelectAllianceMemberFragment();
		fragment.setListener(this);
		// Opened on top of this form, so the existing input stays in place while members are
		// chosen.
		fController.addFragment(fragment);
	}

	@OnClick(R.id.btn_create)
	public void create(View v) {
		final String unionName = etAllianceName.getText().toString();
		String info = etAllianceDesc.getText().toString();
		
		// The name is checked before the photo, so only the first missing item is reported.
		if (StringUtils.isEmpty(unionName)){
			ToastUtil.showToast(R.string.union_name_not_empty);
		} else if(StringUtils.isEmpty(this.img)) {
			ToastUtil.showToast(R.string.set_alliance_photo);
		} else {
			RequestParams params = new RequestParams();
			params.put("cmd", "0401");
			params.put("doctor_id",PrefController.getAccount().id);
			params.put("union_name", unionName);
			params.put("info", info);
			params.put("img", this.img);
			params.put("member_ids", member_ids);
			showLoadingDialog();
			HttpReqClient.post(params, new BaseJsonHttpResponse(mContext){

				@Override
				public void onFinish() {
					super.onFinish();
					// The loading dialog is closed here as well, so it goes away even when
					// onSuccess is not reached.
					closeLoadingDialog();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					closeLoadingDialog();
					if(mContext != null && response != null && !response.toString().isEmpty()) {

						try {
							// A missing errcode throws JSONException, which is printed and leaves
							// the screen unchanged.
							if(response.getString("errcode").equals("0")){
								
								final Dialog mDialog = Utils.createOneBtnDiolog(mContext, getString(R.string.uinion_create_tip));
								mDialog.show();
								mDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
										// Leaves the creation screen once the user confirms the
										// success notice.
										getActivity().onBackPressed();
									}
								});
								
							}else{
								
								ToastUtil.showToast(response.getString("msg"));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					

					}
				}		
			
			 });

		}
	}
	
	private void addMembers(List<ContactsModel> list) {
		// Clearing first makes each selection replace the row instead of appending to it. The
		// current account is always drawn first.
		llMembers.removeAllViews();
		addMyOwn();
		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.avatar_img, null);
			CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			ContactsModel model = list.get(i);
			
			// Contacts without an image keep the avatar from the inflated layout.
			if(!StringUtils.isEmpty(model.img)){
			ImageLoader.getInstance().displayImage("http://img.clinic-cloud.example/v1/tfs/"+model.img,
					avatar,
					Utils.getImageOptions(R.drawable.default_avatar));
			}
			nameView.setText(model.doctor_name);
			llMembers.addView(view);
		}
	}
	
    private void addMyOwn() {
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.avatar_img, null);
    	CircleImageView ownAvatar = (CircleImageView) view.findViewById(R.id.avatar);
    	TextView ownName = (TextView) view.findViewById(R.id.name);
    	
    	if(!StringUtils.isEmpty(PrefController.getAccount().img)){
    		ImageLoader.getInstance().displayImage("http://img.clinic-cloud.example/v1/tfs/"+PrefController.getAccount().img,
    				ownAvatar,
    				Utils.getImageOptions(R.drawable.default_avatar));
    	}
    	ownName.setText(PrefController.getAccount().doctor_name);
    	llMembers.addView(view);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to CameraManager, which decides whether it belongs to its camera or
		// gallery flow.
		mCameraManager.onActivityResult(requestCode, data);
	}

	@Override
	public void onHeadImgFinish(Bitmap bitmap)
	{
		// A null bitmap, such as from a cancelled pick, leaves the previous photo and img
		// unchanged.
		if(bitmap != null) {
			bitMap = bitmap;
			loadServiceImg();
		}
	}
	
	private void loadServiceImg() {
		new Thread() {
			
			@Override
			public void run() {
				// The handler is bound to the main looper, so the preview update posted later runs
				// on the UI thread.
				looper = Looper.getMainLooper();
				handler = new Handler(looper);
				String httpUrl = "http://openapi.clinic-cloud.example/rest/upload/androidGeneralUpload.do";
				HttpPost httpPost = new HttpPost(httpUrl);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 keeps the full JPEG; the bytes are then wrapped as the multipart
				// file part.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
				MultipartEntity Mentity = new MultipartEntity();
				try {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("btype", "0");
					dataMap.put("type", ".jpg");
					StringBody data = new StringBody(gson.toJson(dataMap));
					InputStreamBody inFile = new InputStreamBody(sbs, "MultipartFile");
					Mentity.addPart("data", data);
					Mentity.addPart("file", inFile);
					httpPost.setEntity(Mentity);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpPost);
					Log.i("info", "StatusCode1==>"+ response.getStatusLine().getStatusCode());
					// Upload succeeds only with HTTP 200, status "success", and a non-empty data
					// map holding imgName. Any other reply leaves img as it was and the preview
					// untouched.
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity());
						Map resMap = gson.fromJson(result, Map.class);
						if ("success".equals(resMap.get("status"))) {
							if (resMap.get("data") != null && !"".equals(resMap.get("data"))) {
								Map photoUrlMap = (Map) resMap.get("data");
								// A missing imgName becomes "", which skips the preview update and
								// still blocks create.
								img = photoUrlMap.get("imgName") == null ? "" : photoUrlMap.get("imgName").toString();
								if(!"".equals(img)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											ivPic.setImageBitmap(bitMap);
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
					// Network and parse errors are only printed, so the user gets no message and
					// can retry by choosing the photo again.
					e.printStackTrace();
					e.getMessage();
				}
			}
		}.start();
	}
	
	@Override
	public void onContactsSelected(List<ContactsModel> list) {
		addMembers(list);
		member_ids = "";
		member_names = "";
		// Each id and name gets a trailing comma, which the check below trims. For example, ids 12
		// and 34 build "12,34," and then "12,34".
		for (ContactsModel model : list) {
			member_ids += model.doctor_id + ",";
			member_names += model.doctor_name + ",";
		}
		// An empty list leaves both strings as "", since there is no trailing comma to remove.
		if (!list.isEmpty()) {
			member_ids = member_ids.substring(0, member_ids.length() -1);
			member_names = member_names.substring(0, member_names.length() - 1);
		}
		Log.e("==>>", member_ids);
		Log.e("==>>", member_names);
	}
}
