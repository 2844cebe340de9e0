/*
 * Lets a user either register a new account or reset a forgotten password using a phone number, an
 * SMS verification code and a password. The boolean extra "isfindpswd" chooses the mode. The
 * verify-code button calls getVerifySmsCode, which posts command "0101"; on errcode "0" it
 * disables the button and starts the self-rescheduling Timer countdown on the shared handler. The
 * next button calls goNext, which validates the three fields and posts "0102" for registration or
 * "0105" for a reset. On success it waits one second, then either opens FillDoctorActivity or
 * returns RESULT_OK to the caller.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.ClearableEditText;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener{
	//手机号
	private ClearableEditText cet_phone_num;
	//验证码
	private ClearableEditText cet_verify_code;
	//密码
	private ClearableEditText cet_pass;
	//验证
	Button btn_get_phone_verify_code;
	Button btn_next;
	
	private TextView tv_password;
	private Handler handler = new Handler();
	/**
	 * Seconds left in the resend countdown. Timer decrements it and puts it back to 60 when it
	 * reaches 0, so each new code request starts again from 60.
	 */
	private int time = 60;
	/**
	 * Format string for the countdown label, filled with time by String.format. It is loaded in
	 * onCreate, before any successful SMS request can start Timer.
	 */
	private String reSend;
	/**
	 * True when the screen is opened for a password reset. It selects the request command, the
	 * title, the SMS flag and what happens after success.
	 */
	private boolean isFindPswd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		initUI();
		if (!Contants.isNetworkConnected(this)) {
			ToastUtil.showToast("网络连接异常");
		}
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra defaults to false, which means registration mode.
			isFindPswd = intent.getBooleanExtra("isfindpswd", false);
		}
		if(!isFindPswd){
			tvTitle.setText(getString(R.string.input_phone_num));
		}else{
			tvTitle.setText(getString(R.string.title_forget_password));
			tv_password.setText(R.string.new_password);
		}
		reSend = getString(R.string.resend_timer);
	}
	
	public void initUI(){
		tv_password = (TextView) findViewById(R.id.tv_passwordOrNewPwd);
		cet_pass = (ClearableEditText) findViewById(R.id.cet_password);
		cet_phone_num = (ClearableEditText) findViewById(R.id.cet_phone_num);
		cet_verify_code = (ClearableEditText) findViewById(R.id.cet_verify_code);
		btn_get_phone_verify_code = (Button) findViewById(R.id.btn_get_phone_verify_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_get_phone_verify_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		btn_get_phone_verify_code.setOnClickListener(this);
		cet_phone_num.setBackgroundResource(0);
		cet_verify_code.setBackgroundResource(0);
		cet_pass.setBackgroundResource(0);
	}
	
	 /**
	  * Runs once per second until the countdown ends, and stops rescheduling once mContext is
	  * null. Each call shows the current count, then decrements it, so from 60 the label shows 60,
	  * 59 and so on. The call that brings time to 0 at once replaces the label with the resend
	  * text, re-enables the button and posts nothing further.
	  */
	 private void Timer() {

		 if (mContext != null) {
	        btn_get_phone_verify_code.setText(String.format(reSend,time));
	        time--;
	        if (time == 0) {
	        	btn_get_phone_verify_code.setText(getString(R.string.resend));
	        	btn_get_phone_verify_code.setEnabled(true);
	        	time = 60;
	        } else {
	            handler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    Timer();
	                }
	            }, 1000);
		 }
	    }
	 }
	
	
	
	/**
	 * 跳转
	 */
	public void goNext(){
		// Checks run in this order: phone format, verify code present, password present, password
		// format. Each failure shows one toast and returns before any request is sent.
		if (!StringHelper.getInstance().isPhoneNumber(cet_phone_num.getText().toString().trim(), true)) {
			ToastUtil.showToast(R.string.input_right_number);
			return;
		}
		if (StringHelper.getInstance().isEmpty(cet_verify_code.getText().toString())) {
			ToastUtil.showToast(R.string.please_input_verify);
			return;
		}
		if (StringHelper.getInstance().isEmpty(cet_pass.getText().toString())) {
			ToastUtil.showToast(R.string.password_null);
			return;
		}
		if (!StringHelper.getInstance().isPswd(cet_pass.getText().toString())) {
			ToastUtil.showToast(R.string.input_pswd_6to16);
			return;
		}
		
		RequestParams params = new RequestParams();
		// The reset and registration requests differ only in this command. Mobile, identify and
		// password are sent the same way in both.
		if(isFindPswd){
			params.put("cmd", "0105");
		}else{
			params.put("cmd", "0102");
		}
		params.put("mobile", cet_phone_num.getText().toString().trim());
		params.put("identify", cet_verify_code.getText().toString().trim());
		params.put("password", cet_pass.getText().toString().trim());
		
		// The dialog is closed in both onFailure and onSuccess, so it goes away whatever the
		// server answers.
		showLoadingDialog();

		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (RegistActivity.this.mContext != null) {
					if (response != null) {
						if (!response.toString().isEmpty()) {
							try {
								// Any errcode other than "0" shows the server's msg. A reply
								// missing errcode or msg throws JSONException, which is only
								// printed.
								if (response.getString("errcode").equals("0")) {
									if(isFindPswd){
										ToastUtil.customToast(getString(R.string.password_modify_success));
										// With a 1000 ms total and a 2000 ms interval, this timer
										// only acts as a one-second delay before onFinish, leaving
										// the toast time to show.
										new CountDownTimer(1000,2000){
											@Override
											public void onTick(long millisUntilFinished){

											}
											@Override
											public void onFinish(){
												setResult(RESULT_OK);
												finish();
											}
										}.start();
									}else{
										ToastUtil.customToast(getString(R.string.register_success));
										new CountDownTimer(1000,2000){
											@Override
											public void onTick(long millisUntilFinished){

											}
											@Override
											public void onFinish(){
												Intent intent = new Intent(RegistActivity.this, FillDoctorActivity.class);
												intent.putExtra("mobile", cet_phone_num.getText().toString());
												intent.putExtra("password", cet_pass.getText().toString());

												LoginUser user = new LoginUser();
												user.mobile = cet_phone_num.getText().toString();
												// Only the mobile is stored in the saved account
												// here; the password travels to FillDoctorActivity
												// in the intent.
												PrefController.storageAccount(RegistActivity.this.mContext,user);

												// Request code 101 is passed, but finish() follows
												// at once, so the registration screen does not stay
												// in the back stack.
												startActivityForResult(intent,101);
												finish();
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
					}
				}
			}
		});
	}
	
	/**
	 * Requests an SMS code for the phone exactly as typed, without trimming. In reset mode the
	 * extra flag "1" is sent along with command "0101".
	 */
	public void getVerifySmsCode(){
		String phoneNum = cet_phone_num.getText().toString();
		if (!StringHelper.getInstance().isPhoneNumber(phoneNum, true)) {
			ToastUtil.showToast(R.string.input_right_number);
			return;
		}
		RequestParams params = new RequestParams();
		if(isFindPswd){
			params.put("flag", "1");
		}
		params.put("cmd", "0101");
		params.put("mobile", phoneNum);
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext){

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable){
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (RegistActivity.this.mContext != null) {
					if (response != null) {
						if (!response.toString().isEmpty()) {
							try {
								if (response.getString("errcode").equals("0")) {
									// The button is disabled before Timer starts, so no further
									// request can be made until the countdown re-enables it.
									btn_get_phone_verify_code.setEnabled(false);
									Timer();
								} else {
									ToastUtil.showToast(response.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity's onClick runs first for every click; only the two buttons are handled
		// here.
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_get_phone_verify_code:
			getVerifySmsCode();
			break;
		case R.id.btn_next:
			goNext();
			break;
		default:break;
		}
	}
}
