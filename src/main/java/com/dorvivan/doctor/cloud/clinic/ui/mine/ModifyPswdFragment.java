/*
 * Screen for changing the signed-in user's password, built from an action bar and a form whose
 * fields are bound through xUtils annotations. Text watchers show each field's clear button only
 * while that field has text. The confirm button validates the three fields in order and then posts
 * the old and new passwords with the stored account's mobile number. On a success code the stored
 * account is cleared and the user is sent to the login screen, and on any other code the server's
 * message is shown.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.ui.login.LoginActivity;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyPswdFragment extends BaseFragment {

	@ViewInject(R.id.iniPswd)
	private EditText etInitPswd;

	@ViewInject(R.id.newPswd)
	private EditText etNewPswd;

	@ViewInject(R.id.confirmPswd)
	private EditText etConfirmPswd;

	@ViewInject(R.id.ibIniPswdClear)
	private ImageButton ibIniPswdClear;

	@ViewInject(R.id.ibNewPswdClear)
	private ImageButton ibNewPswdClear;

	@ViewInject(R.id.ibConPswdClear)
	private ImageButton ibConPswdClear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.modify_pswd);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.modify_password);

		// Each watcher ties one clear button to its own field: visible for length above 0, gone at
		// 0, including after the button itself empties the field.
		etInitPswd.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (etInitPswd.getText().length() > 0) {
					ibIniPswdClear.setVisibility(View.VISIBLE);
				} else {
					ibIniPswdClear.setVisibility(View.GONE);
				}
			}
		});

		etNewPswd.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (etNewPswd.getText().length() > 0) {
					ibNewPswdClear.setVisibility(View.VISIBLE);
				} else {
					ibNewPswdClear.setVisibility(View.GONE);
				}
			}
		});

		etConfirmPswd.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (etConfirmPswd.getText().length() > 0) {
					ibConPswdClear.setVisibility(View.VISIBLE);
				} else {
					ibConPswdClear.setVisibility(View.GONE);
				}
			}
		});
	}

	@OnClick(R.id.ibIniPswdClear)
	public void clearPswd(View v) {
		etInitPswd.setText(null);
	}

	@OnClick(R.id.ibNewPswdClear)
	public void clearNewPswd(View view) {
		etNewPswd.setText(null);
	}

	@OnClick(R.id.ibConPswdClear)
	public void clearConfirmPswd(View v) {
		etConfirmPswd.setText(null);
	}

	/**
	 * The checks run in a fixed order and stop at the first failure with its own toast: the old
	 * password must be non-empty, the new one must pass isPswd, and the confirmation must equal
	 * the new one. Only when all three pass is the request sent.
	 */
	@OnClick(R.id.mbSure)
	public void modifyPswd(View v) {
		LoginUser user = PrefController.getAccount();
		String mobile = user.mobile;
		String oldPswd = etInitPswd.getText().toString();
		String newPswd = etNewPswd.getText().toString();
		String conPswd = etConfirmPswd.getText().toString();
		if (StringUtils.isEmpty(oldPswd)) {
			ToastUtil.showToast(R.string.input_old_password);
			return;
		} else if (!StringHelper.getInstance().isPswd(newPswd)) {
			ToastUtil.showToast(getString(R.string.password_format_errors));
			return;
		} else if (!StringUtils.isEquals(newPswd, conPswd)) {
			ToastUtil.showToast(getString(R.string.confirm_password_error));
			return;
		} else {
			RequestParams params = new RequestParams();
			params.put("cmd", "0108");
			params.put("mobile", mobile);
			params.put("old_password", oldPswd);
			params.put("new_password", newPswd);
			HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Does nothing when the context is gone or the body is null or empty, since no
					// result can be shown then.
					if (ModifyPswdFragment.this.mContext == null || response == null
							|| response.toString().isEmpty()) {
						return;
					}
					String result = response.optString("errcode");
					// Only the errcode string "0" counts as success; any other value, including an
					// empty one, shows the server's "msg".
					if (result.equals("0")) {
						ToastUtil.showToast(R.string.modify_password_success);
						// the account is cleared, so the user has to log in again
						PrefController.clearAccout(ModifyPswdFragment.this.mContext);
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
						getActivity().finish();
					} else {
						ToastUtil.showToast(response.optString("msg"));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}
			});
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Hiding the keyboard when the screen stops keeps it from staying open over the next
		// screen.
		hideSoftKey();
	}
}
