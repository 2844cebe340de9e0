/*
 * Form screen that returns three trimmed text fields to the caller. The right action-bar button is
 * the only path that sends them back; leaving any other way returns no contact data.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.yiyuntong.R;

/**
 * 填写活动的联系方式：两个联系电话和一个咨询热线，确定后以 resultCode 9001 带回
 * phone1、phone2、hot_line。
 */
@ContentView(R.layout.activity_fill_contact_way)
public class FillContactWayActivity extends BaseActivity {
	public static final int RESULT_CONTACT = 9001;

	@ViewInject(R.id.et_contact_phone1)
	private EditText etPhone1;
	@ViewInject(R.id.et_contact_phone2)
	private EditText etPhone2;
	@ViewInject(R.id.et_contact_hot_line)
	private EditText etHotLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("联系方式");
		tvActionBarRight.setText("确定");
		tvActionBarRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvActionBarRight) {
			Intent intent = new Intent();
			// Values are trimmed but not checked, so blank fields come back as empty strings.
			intent.putExtra("phone1", etPhone1.getText().toString().trim());
			intent.putExtra("phone2", etPhone2.getText().toString().trim());
			intent.putExtra("hot_line", etHotLine.getText().toString().trim());
			// The caller must compare resultCode with 9001, not with RESULT_OK.
			setResult(RESULT_CONTACT, intent);
			finish();
		}
	}
}
