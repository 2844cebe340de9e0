/*
 * Edits the doctor's remark on one patient. onCreate shows the Save action and preloads the text
 * passed as "patient", with the cursor at its end. Save sends the trimmed text with the uid and
 * the doctor id. Only when the server answers "0" does the activity return RESULT_REMARK with that
 * text and finish. On any other code it stays open and shows the server's message, so the user can
 * try again.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑对患者的备注：0128 保存后以 resultCode 1 带回 remark。
 */
@ContentView(R.layout.activity_patient_remark)
public class PatientRemarkActivity extends BaseActivity {
	/**
	 * Returned instead of RESULT_OK, so callers must compare against this value, which equals
	 * Activity.RESULT_FIRST_USER.
	 */
	public static final int RESULT_REMARK = 1;

	@ViewInject(R.id.et_patient_remark)
	private EditText etRemark;

	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("备注");
		tvActionBarRight.setText("保存");
		tvActionBarRight.setVisibility(View.VISIBLE);
		uid = getIntent().getStringExtra(Contants.UID);
		etRemark.setText(getIntent().getCharSequenceExtra("patient"));
		etRemark.setSelection(etRemark.getText().length());
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own action bar clicks first; only the right-hand action
		// triggers a save.
		super.onClick(v);
		if (v == tvActionBarRight) {
			saveRemark(etRemark.getText().toString().trim());
		}
	}

	/**
	 * Final so the callback can return exactly the text that was sent.
	 */
	private void saveRemark(final String remark) {
		RequestParams params = new RequestParams();
		params.put(Contants.CMD, Contants.GET_PATIENT_REMARK);
		params.put(Contants.UID, uid);
		params.put(Contants.DOCTOR_ID, PrefController.getAccount().id);
		params.put("remark", remark);
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response == null) {
					return;
				}
				if (response.optString(Contants.ERROR_CODE).equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("remark", remark);
					setResult(RESULT_REMARK, intent);
					finish();
				} else {
					ToastUtil.showToast(response.optString(Contants.MSG));
				}
			}
		});
	}
}
