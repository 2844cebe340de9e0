/*
 * Second step of sign-up or password recovery. The mobile number and mode arrive as extras, and
 * the typed code is checked by the server. On success the mobile, mode and code go forward to the
 * password screen. When that screen returns RESULT_OK, this one finishes with RESULT_OK too, so
 * the chain closes step by step back to the caller.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入短信验证码：0110 验证通过后进入设置密码（SetPswdActivity），那里完成后本页以
 * RESULT_OK 返回获取验证码界面。
 */
@ContentView(R.layout.activity_verify)
public class VerifyActivity extends BaseActivity {

	@ViewInject(R.id.tv_verify_mobile)
	private TextView tvMobile;
	@ViewInject(R.id.et_verify_code)
	private EditText etCode;

	private String mobile;
	private boolean isFindPswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mobile = getIntent().getStringExtra(Contants.MOBILE);
		// The mode only changes the title here. It is passed on unchanged, so the next screen
		// knows which flow it belongs to.
		isFindPswd = getIntent().getBooleanExtra(Contants.ISFINDPSWD, false);
		if (!isFindPswd) {
			tvTitle.setText("输入验证码");
		} else {
			tvTitle.setText("忘记密码");
		}
		tvMobile.setText("验证码已发送至 " + mobile);
	}

	@OnClick(R.id.btn_verify_next)
	private void next(View view) {
		final String identify = etCode.getText().toString().trim();
		// An empty code is stopped on the phone, before any request is sent or the loading dialog
		// appears.
		if (StringHelper.getInstance().isEmpty(identify)) {
			ToastUtil.showToast(R.string.please_input_verify);
			return;
		}
		RequestParams params = new RequestParams();
		params.put(Contants.CMD, Contants.VALIDATE_IDENTIFY_CMD);
		params.put(Contants.MOBILE, mobile);
		params.put(Contants.IDENTIFY, identify);
		// The dialog is closed in both onSuccess and onFailure rather than in onFinish, so every
		// outcome must pass through one of those two methods.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Closed after super has already logged the failure and shown the network-error
				// toast.
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				// After an empty reply the dialog is already closed and nothing else happens,
				// leaving the user on this page.
				if (null == response || response.toString().isEmpty()) {
					return;
				}
				try {
					// getString throws when the error code is missing. The catch only prints the
					// stack trace, so the user sees no message.
					if (response.getString(Contants.ERROR_CODE).equals("0")) {
						Intent intent = new Intent(VerifyActivity.this,
								SetPswdActivity.class);
						intent.putExtra(Contants.MOBILE, mobile);
						intent.putExtra(Contants.ISFINDPSWD, isFindPswd);
						// The code that just passed the check is sent on together with the mobile
						// number and mode.
						intent.putExtra(Contants.IDENTIFY, identify);
						// Request code 101 is not checked in onActivityResult; any RESULT_OK from
						// a child screen closes this page.
						startActivityForResult(intent, 101);
					} else {
						ToastUtil.showToast(response.getString(Contants.MSG));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the password screen, keeps this page open for
		// another try.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
