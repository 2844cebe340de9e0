/*
 * Shows a form where the logged-in doctor writes a reason and asks to join the group whose id
 * arrives in the fragment arguments. newInstance stores the id and onCreateView reads it back. The
 * title-bar button then sends the id, the reason and the account's id and name in one POST, and a
 * non-empty reply shows the server's message and leaves the screen.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

public class AllianceApplyFragment extends BaseFragment {

	@ViewInject(R.id.etContent)
	private EditText etContent;

	/**
	 * Group id read from the arguments in onCreateView; it is null before that runs.
	 */
	private String unionid;

	public static AllianceApplyFragment newInstance(String unionid) {
		AllianceApplyFragment content = new AllianceApplyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("unionid", unionid);
		content.setArguments(bundle);
		return content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.alliance_apply);
		unionid = getArguments().getString("unionid");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("申请加入医盟");
		tvActionBarRight.setText("提交");
		tvActionBarRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the title-bar submit button is handled here; any other click goes only to the base
		// class.
		if (v.equals(tvActionBarRight)) {

			String content = etContent.getText().toString();

			// A blank reason stops here with a prompt toast, so no request is sent.
			if (StringUtils.isEmpty(content)) {
				ToastUtil.showToast(R.string.union_apply_cause);
			} else {
				applyJoinUnion(content);
			}

		}

	}

	private void applyJoinUnion(String joinCause) {

		// The account is read again on each submit to fill the doctor id and name fields.
		LoginUser loginUser = PrefController.getAccount();

		RequestParams params = new RequestParams();
		params.put("cmd", "0402");
		params.put("union_id", unionid);
		params.put("doctor_id", loginUser.id);
		params.put("doctor_name", loginUser.doctor_name);
		params.put("join_cause", joinCause);

		// The dialog opened here is closed in onFinish below.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null or empty reply is ignored and the form stays open.
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				// The server message is shown and the screen is left without checking errcode, so
				// a refused request also closes the form.
				ToastUtil.showToast(response.optString("msg"));
				// getActivity returns null once the fragment is detached; the catch keeps that
				// case from throwing out of the callback.
				try {
					getActivity().onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard opened for etContent when the screen stops; the title button only
		// supplies the window token.
		imm.hideSoftInputFromWindow(tvActionBarRight.getWindowToken(), 0);
	}
}
