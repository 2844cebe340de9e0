/*
 * Signs a doctor in with a phone number and password, then routes the account by its review state.
 * onCreate injects views, wires click and text listeners, and pre-fills the last stored mobile.
 * login() validates the input and posts the credentials; on success it stores the returned account
 * through PrefController before choosing the next screen. Registration and password recovery both
 * open RegistActivity and differ only in the "isfindpswd" extra, and any child that finishes with
 * RESULT_OK closes this screen. This class extends FragmentActivity, so it declares its own
 * mContext and loading-dialog helpers.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.EProgressDialog;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements View.OnClickListener{
	@ViewInject(R.id.etAccount)
	private EditText etAccount;
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	@ViewInject(R.id.btnLogin)
	private Button btnLogin;
	@ViewInject(R.id.tvForgetPassword)
	private TextView tvForgetPassword;
	@ViewInject(R.id.tvRegister)
	private TextView tvRegister;
	@ViewInject(R.id.ibAccount)
	private ImageButton ibAccount;
	@ViewInject(R.id.ibPswd)
	private ImageButton ibPswd;
	/**
	 * Set in onCreate. It is the context for the loading dialog and the stored account, and the
	 * login callback checks it before handling a reply.
	 */
	private Context mContext;
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must run after setContentView and before the listener setup below, because it fills the
		// @ViewInject fields those lines use and binds the @OnClick clear methods.
		ViewUtils.inject(this);
		btnLogin.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		mContext = this;
		etAccount.addTextChangedListener(new MyTextWatcher() {

			public void afterTextChanged(Editable s) {
				if (etAccount.getText().length() > 0) {
					ibAccount.setVisibility(View.VISIBLE);
				} else {
					ibAccount.setVisibility(View.GONE);
				}
			}

		});
		etPassword.addTextChangedListener(new MyTextWatcher() {

			public void afterTextChanged(Editable s) {
				if (etPassword.getText().length() > 0) {
					ibPswd.setVisibility(View.VISIBLE);
				} else {
					ibPswd.setVisibility(View.GONE);
				}
			}

		});

		//初始化数据--将上次登录的手机号放入
		LoginUser loginUser = PrefController.getAccount();
		// Only the phone field is pre-filled from the stored account; the password field starts
		// empty.
		if(loginUser!=null&&!StringUtils.isEmpty(loginUser.mobile)){
			etAccount.setText(loginUser.mobile);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLogin://登录
				login();
				break;
			case R.id.tvForgetPassword://忘记密码
				startActivity(new Intent(LoginActivity.this,RegistActivity.class).putExtra("isfindpswd", true));
				break;
			case R.id.tvRegister://注册
				// Only registration is started for a result (code 101), so a registration that
				// returns RESULT_OK closes login. Recovery is started without a result.
				startActivityForResult(new Intent(LoginActivity.this,RegistActivity.class).putExtra("isfindpswd", false), 101);
				break;
			default:
				break;
		}
	}

	/**
	 * A TextWatcher that does nothing, so the listeners above only need to override
	 * afterTextChanged.
	 */
	public class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	/**
	 * 登录
	 */
	private void login() {
		final String mobile = etAccount.getText().toString();
		final String password = etPassword.getText().toString();
		if(!StringHelper.getInstance().isPhoneNumber(mobile, true)){
			ToastUtil.showToast(R.string.input_right_number);
		}else if(etPassword.getText().length()<6){
			ToastUtil.showToast(R.string.input_right_password);
		}else{
			RequestParams params = new RequestParams();
			params.put("cmd", "0103");
			params.put("mobile", mobile);
			params.put("password", password);
			showLoadingDialog();
			HttpReqClient.post(params, new BaseJsonHttpResponse(LoginActivity.this){
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					LoginActivity.this.closeLoadingDialog();
				}
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
									  JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LoginActivity.this.closeLoadingDialog();
					// Returns early on a null or empty body; by this point the loading dialog is
					// already closed.
					if (null == LoginActivity.this.mContext || null == response || response.toString().isEmpty()) {
						return;
					}
					try {
						if (response.getString("errcode").equals("0")) {
							JSONArray data = response.optJSONArray("data");
							// Only the first element of data is read. An errcode of "0" with
							// missing or empty data means the basic profile has not been filled
							// in, which the else branch handles.
							if (data != null && data.length()>0) {
								LoginUser loginUser = new Gson().fromJson(data.optJSONObject(0).toString(), LoginUser.class);
								if(loginUser == null){
									loginUser = new LoginUser();
								}
								// The entered mobile and password replace whatever the server
								// object held before the account is stored, so later screens read
								// this number from PrefController.
								loginUser.mobile = mobile;
								loginUser.pswd = password;
								PrefController.storageAccount(LoginActivity.this.mContext, loginUser);
								// A check_flag of "0" opens the audit screen with its default
								// text, and "2" passes the flag so that screen shows the rejection
								// text. Any other value goes to Utils.loginByHuanxin with the user
								// id.
								if(loginUser.check_flag.equals("0")) {
									startActivity(new Intent(LoginActivity.this, DataAuditActivity.class));
								}else if(loginUser.check_flag.equals("2")){
									startActivity(new Intent(LoginActivity.this, DataAuditActivity.class).putExtra("flag",loginUser.check_flag));
								} else {
									Utils.loginByHuanxin(LoginActivity.this, loginUser.id, true);
								}
							}
							else{//没有数据则是没填写基本资料
								// Saves the mobile under the "log_mobile" preference file and key
								// before opening FillDoctorActivity with the same number for a
								// result.
								SharedPreferences sp_mobile=getSharedPreferences("log_mobile", Context.MODE_PRIVATE);
						   		SharedPreferences.Editor etor=sp_mobile.edit();
						   		etor.putString("log_mobile", mobile).commit();
						   		System.out.println("没填写资料信息");
								startActivityForResult(new Intent(LoginActivity.this, FillDoctorActivity.class).putExtra("mobile", mobile),101);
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that returns RESULT_OK ends the login screen, whatever the request code.
		if (resultCode == RESULT_OK){
			finish();
		}
	}

	/**
	 * The dialog is created on first use and reused afterwards; the isShowing check stops repeated
	 * calls from showing it twice.
	 */
	public void showLoadingDialog() {
		if(mLoadingDialog == null) {
			mLoadingDialog = new EProgressDialog(mContext);
		}
		if(!mLoadingDialog.isShowing()){
			mLoadingDialog.show();
		}
	}

	public void closeLoadingDialog() {
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	@OnClick(R.id.ibAccount)
	public void clearAccount(View v){
		etAccount.setText(null);
	}
	@OnClick(R.id.ibPswd)
	public void clearPassword(View v){
		etPassword.setText(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause, so both calls follow the activity's
		// resume and pause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
