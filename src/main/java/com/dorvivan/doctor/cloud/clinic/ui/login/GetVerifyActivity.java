/*
 * Collects a phone number and asks the server to send a verification code, in either registration
 * or password-recovery mode, chosen by the "isfindpswd" extra. The mode set in onCreate changes
 * the title, and in recovery mode it hides the terms row; next() adds flag "1" to the request in
 * that mode. On an errcode of "0", a confirmation dialog leads to VerifyActivity with the number
 * and mode. When that chain ends with RESULT_OK, this screen passes RESULT_OK back and closes.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *获取验证码界面(获取密码返回该界面)
 */
@ContentView(R.layout.activity_get_verify)
public class GetVerifyActivity extends BaseActivity {

	@ViewInject(R.id.btnNext)
	private Button btnNext;
	@ViewInject(R.id.etAccount)
	private EditText etAccount;
	@ViewInject(R.id.ibClear)
	private ImageButton ibClear;
	@ViewInject(R.id.tvLabel)
	private TextView tvLabel;
	@ViewInject(R.id.tvUseClauses)
	private TextView tvUseClauses;
	@ViewInject(R.id.line)
	private View lineView;
	@ViewInject(R.id.useClauseView)
	private LinearLayout useClauseView;
	/**
	 * Read once in onCreate and reused by next(), both for the request flag and for the extra
	 * forwarded to VerifyActivity. It is false when the extra is missing.
	 */
	private boolean isFindPswd;//是否是找回密码，true是，false不是

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent !=null){
			isFindPswd = intent.getBooleanExtra("isfindpswd",false);
		}
		if(!isFindPswd){
			tvTitle.setText(getString(R.string.input_phone_num));//输入手机号码
			tvUseClauses.getPaint().setAntiAlias(true);
		}else{
			tvTitle.setText(getString(R.string.title_forget_password));//忘记密码
			lineView.setVisibility(View.GONE);
			useClauseView.setVisibility(View.GONE);
			tvLabel.setText(getString(R.string.phone_number));
			tvLabel.setTextColor(getResources().getColor(R.color.text_color));
		}
		// Toggles the clear button after every edit: it is visible once the field has a character
		// and gone when the field is empty again.
		etAccount.addTextChangedListener(new MyTextWatcher() {
			public void afterTextChanged(Editable s) {
				if (etAccount.getText().length() > 0) {
					ibClear.setVisibility(View.VISIBLE);
				} else {
					ibClear.setVisibility(View.GONE);
				}
			}
		});
	}
	@OnClick(R.id.ibClear)
	public void clearAccount(View v){
		etAccount.setText(null);
	}
	@OnClick(R.id.tvUseClauses)
	public void useClause(View v){
	}
	@OnClick(R.id.btnNext)
	public void next(View v){
		final String phoneNum = etAccount.getText().toString();
		// An invalid number only shows a toast, so nothing is sent and no loading dialog opens.
		if(!StringHelper.getInstance().isPhoneNumber(phoneNum, true)){
			ToastUtil.showToast(R.string.input_right_number);
		}else{
			RequestParams params = new RequestParams();
			params.put("cmd", "0101");
			params.put("mobile", phoneNum);
			if(isFindPswd){
				params.put("flag", "1");
			}
			// Both the failure and success callbacks close this dialog before doing anything else.
			showLoadingDialog();
			HttpReqClient.post(params, new BaseJsonHttpResponse(mContext){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					GetVerifyActivity.this.closeLoadingDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					GetVerifyActivity.this.closeLoadingDialog();
					// onDestroy sets mContext to null, so a reply that arrives after the screen is
					// gone is dropped here, as is a missing or empty body.
					if (null == GetVerifyActivity.this.mContext || null == response || response.toString().isEmpty()) {
						return;
					}
					try {
						// getString throws JSONException when errcode or msg is missing; the catch
						// below only prints it.
						if (response.getString("errcode").equals("0")) {
							final Dialog dialog = Utils.initDialog(GetVerifyActivity.this.mContext,getString(R.string.confirm_phone_content));
							dialog.findViewById(R.id.btnDialogConfirm).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// phoneNum is final, so this listener forwards the number that
									// was validated when Next was pressed, not the field's current
									// text.
									startActivityForResult(new Intent(GetVerifyActivity.this, VerifyActivity.class).putExtra("mobile", phoneNum).putExtra("isfindpswd", isFindPswd),101);
								}
							});
							dialog.show();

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
	protected void onDestroy() {
		mContext = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the VerifyActivity chain is relayed upward so the caller can close too;
		// any other result keeps this screen open.
		if (resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}
