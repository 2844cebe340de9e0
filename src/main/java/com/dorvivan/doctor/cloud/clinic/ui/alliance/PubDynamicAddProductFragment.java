/*
 * Form for posting a dynamic to an alliance (type 0), or, with type 1, the same layout titled and
 * hinted for adding a product. The type and alliance id come in through the constructors, and
 * initView sets up the bar and hints. The camera manager created in onViewCreated supplies a
 * picture, which onHeadImgFinish stores as Base64 in img. In type 0 the right bar button runs
 * publish, which checks both fields and posts command 0404 with the user, the text and the
 * picture. On success it shows a dialog whose button leaves the screen.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.AllianceModel;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.utils.CameraManager;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态
 */
@SuppressLint("ValidFragment") public class PubDynamicAddProductFragment extends BaseFragment implements CameraManager.OnHeadImageManagerFinish {
	@ViewInject(R.id.tv_num) private TextView tvNum;
	@ViewInject(R.id.et_dynamic_name) private EditText etTitle;
	@ViewInject(R.id.et_dynamic_content) private EditText etContent;
	@ViewInject(R.id.upload_dynamic_pic) private TextView tvUploadPic;
	private CameraManager mCameraManager;
	/**
	 * 0 publishes a dynamic; 1 sets the form up for a product.
	 */
	private int type;
	/**
	 * Alliance to post to, sent as union_id; null when the one-argument constructor is used.
	 */
	private String allianceId;
	/**
	 * Base64 of the last chosen picture. It is null until one is chosen, and each new pick
	 * replaces it.
	 */
	private String img;
	private List<String> imgs = new ArrayList<String>();
	private AllianceModel allianceModel;

	public PubDynamicAddProductFragment(int type) {
		this.type = type;
	}

	public PubDynamicAddProductFragment(int type, String allianceId) {
		this(type);
		this.allianceId = allianceId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.publish_alliance_dynamic);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(type);
		// Created after initView. The upload click and onActivityResult both use it, so neither
		// may run before onViewCreated.
		mCameraManager = new CameraManager(getActivity(), this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only type 0 publishes from the right bar button.
		if (v == tvActionBarRight && type == 0) {
			publish();
		} else if (v == tvUploadPic) {
			mCameraManager.showAvatarDialog();
		}
	}

	private void initView(int type) {
		tvActionBarRight.setVisibility(View.VISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		if (type == 0) {
			tvTitle.setText(R.string.publish_alliance_dynamic);
			tvActionBarRight.setText(R.string.apply_publish);
			etTitle.setHint(R.string.title_hint);
			etContent.setHint(R.string.content_hint);
		} else if (type == 1) {
			tvTitle.setText(R.string.add_product);
			tvActionBarRight.setText(R.string.sure);
			etTitle.setHint(R.string.product_title_hint);
			etContent.setHint(R.string.product_content_hint);
		}
		tvUploadPic.setOnClickListener(this);
	}

	public void publish() {
		String title = etTitle.getText().toString();
		String content = etContent.getText().toString();
		// Title and content are passed to StringUtils.isEmpty untrimmed; either failing check
		// shows its toast and sends nothing.
		if (StringUtils.isEmpty(title)) {
			ToastUtil.showToast(R.string.title_not_empty);
			return;
		}
		if (StringUtils.isEmpty(content)) {
			ToastUtil.showToast(R.string.dynamic_content_not_empty);
			return;
		}
		LoginUser loginUser = PrefController.getAccount();
		RequestParams params = new RequestParams();
		params.put("cmd", "0404");
		params.put("union_id", allianceId);
		params.put("doctor_id", loginUser.id);
		params.put("doctor_name", loginUser.doctor_name);
		params.put("title", title);
		params.put("content", content);
		// Null when no picture was chosen.
		params.put("img", img);
		params.put("img_ext", "jpg");
		Log.e("===>>publish_article", params.toString());
		// The loading dialog opened here is closed in both onSuccess and onFailure.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				// With a null mContext, nothing but the loading dialog is touched.
				if (PubDynamicAddProductFragment.this.mContext != null) {
					if (response != null && !response.toString().isEmpty()) {
						try {
							// errcode "0" shows the confirmation; any other code shows the
							// server's msg as a toast.
							if (response.getString("errcode").equals("0")) {
								final Dialog mDialog = Utils.createOneBtnDiolog(PubDynamicAddProductFragment.this.mContext, getString(R.string.article_publish_tip));
								mDialog.show();
								mDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
										// Confirming closes the dialog and steps back off this
										// form.
										getActivity().onBackPressed();
									}
								});
							} else {
								ToastUtil.showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode and data go to the camera manager; resultCode is not passed on.
		mCameraManager.onActivityResult(requestCode, data);
	}

	@Override
	public void onHeadImgFinish(final Bitmap bitmap) {
		// Sent with 0404 as Base64 text, its type in img_ext.
		img = Base64.encodeToString(mCameraManager.createImageData(bitmap), Base64.DEFAULT);
	}
}
