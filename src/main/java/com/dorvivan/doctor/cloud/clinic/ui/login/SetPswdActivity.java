/*
 * Sets a password for a new account, or resets it when the intent's "isfindpswd" extra is true.
 * next checks the password format and that both fields match, then doHttp posts cmd "0102" for
 * registration or "0105" for reset, along with mobile, identify and the password. On errcode "0" a
 * toast shows, and after about one second a reset returns RESULT_OK. A registration instead opens
 * FillDoctorActivity with the phone and password. A RESULT_OK from that screen is passed back up
 * through onActivityResult.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_set_pswd)
public class SetPswdActivity extends BaseActivity {
	
	@ViewInject(R.id.inputPswd)
	private EditText pswdEdit;
	@ViewInject(R.id.confirmPswd)
	private EditText conPswdEdit;
	@ViewInject(R.id.tvPswdHint)
	private TextView tvPswdHint;
	@ViewInject(R.id.ibPswdClear)
	private ImageButton ibPswdClear;
	@ViewInject(R.id.ibConPswdClear)
	private ImageButton ibConPswdClear;
	@ViewInject(R.id.btnNext)
	private Button btnNext;

	/**
	 * Phone from the intent, set to an empty string when StringHelper reports it empty. It is sent
	 * with every request and passed on to FillDoctorActivity.
	 */
	private String mobile;
	/**
	 * Chooses the reset titles and hints, cmd "0105" and the direct return path instead of
	 * registration.
	 */
	private boolean isFindPswd;
	/**
	 * Intent extra "identify", sent unchanged as the identify parameter.
	 */
	private String identify;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			mobile = intent.getStringExtra("mobile");
			isFindPswd = intent.getBooleanExtra("isfindpswd", false);
			identify=intent.getStringExtra("identify");
		}
		mobile = StringHelper.getInstance().isEmpty(mobile) ? "" : mobile;
		if (!isFindPswd) {
			tvTitle.setText(getString(R.string.set_pswd));
		} else {
			tvTitle.setText(getString(R.string.reset_password));
			pswdEdit.setHint(R.string.new_password);
			conPswdEdit.setHint(R.string.confirm_new_password);
		}
		// Each clear button is visible only while its own field has text.
		pswdEdit.addTextChangedListener(new MyTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				if (pswdEdit.getText().length() > 0) {
					ibPswdClear.setVisibility(View.VISIBLE);
				} else {
					ibPswdClear.setVisibility(View.GONE);
				}
			}
		});
		
		conPswdEdit.addTextChangedListener(new MyTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				if (conPswdEdit.getText().length() > 0) {
					ibConPswdClear.setVisibility(View.VISIBLE);
				} else {
					ibConPswdClear.setVisibility(View.GONE);
				}
			}
		});
	}

	@OnClick(R.id.ibPswdClear)
	private void clearPswd(View view){
		pswdEdit.setText(null);
	}
	
	@OnClick(R.id.ibConPswdClear)
	private void clearConfirmPswd(View view){
		conPswdEdit.setText(null);
	}
	
	@OnClick(R.id.btnNext)
	private void next(View view) {
		final String password = pswdEdit.getText().toString();
		String conPassword = conPswdEdit.getText().toString();
		// Format is checked before matching, so a password with a bad format gets the format toast
		// even when the two fields differ.
		if (!StringHelper.getInstance().isPswd(password)) {
			ToastUtil.showToast(getString(R.string.password_format_error));
			return;
		}
		if (!StringUtils.isEquals(password, conPassword)) {
			ToastUtil.showToast(getString(R.string.confirm_password_error));
			return;
		}
		// Both fields are equal at this point, so sending either text gives the same value.
		if (!isFindPswd) {
			doHttp("0102", password);
		} else {
			doHttp("0105", conPassword);
		}
	}

	/**
	 *
	 * @param cmd
	 * @param password
	 * 请求接口
	 */
	private void doHttp(String cmd,final String password) {
		RequestParams params = new RequestParams();
		params.put("cmd", cmd);
		params.put("mobile", mobile);
		params.put("identify", identify);
		params.put("password", password);

		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
			// Only the failure and success callbacks close the dialog here, since there is no
			// onFinish override.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (null == mContext || null == response || response.toString().isEmpty()) {
					return;
				}
				try {
					String resultCode = response.getString("errcode");
					// Only errcode "0" counts as success; any other code shows the server's msg.
					if (resultCode.equals("0")) {
						if (isFindPswd) {
							ToastUtil.customToast(getString(R.string.password_modify_success));
							// With a 1000 ms total, onFinish runs after about one second, which
							// leaves the toast on screen before the activity closes. onTick does
							// nothing.
							new CountDownTimer(1000, 2000) {
								
								@Override
								public void onTick(long millisUntilFinished) {
								}
								
								@Override
								public void onFinish() {
									setResult(RESULT_OK);
									finish();
								}
							}.start();
						} else {
							ToastUtil.customToast(getString(R.string.register_success));
							new CountDownTimer(1000, 2000) {
								
								@Override
								public void onTick(long millisUntilFinished) {
								}
								
								@Override
								public void onFinish() {
									// Registration continues to FillDoctorActivity with the phone
									// and the entered password, under request code 101.
									Intent intent = new Intent(SetPswdActivity.this, FillDoctorActivity.class);
									intent.putExtra("mobile", mobile);
									intent.putExtra("password", password);
									startActivityForResult(intent, 101);
								}
							}.start();
						}
						
					} else {
						ToastUtil.showToast(response.getString("msg"));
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
		// Any request code returning RESULT_OK closes this screen with RESULT_OK, which passes a
		// finished registration back to this screen's caller.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
