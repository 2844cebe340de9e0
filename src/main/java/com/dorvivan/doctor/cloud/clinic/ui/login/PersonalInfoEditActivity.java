/*
 * Edits a landline number in three fields (area code, main number and extension) and returns the
 * joined string to the caller as the "EDITDATA" extra. onCreate reads "EDITTYPE" and "BEFOREDATA"
 * from the intent and sets the title. onClick builds the result when the left action-bar item is
 * tapped, and onStop hides the soft keyboard.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.yiyuntong.R;

/**
 * 个人资料电话编辑界面
 */
@ContentView(R.layout.phone_zuoji)
public class PersonalInfoEditActivity extends BaseActivity {

	private UpdateInfoListener mListener;
	@ViewInject(R.id.etAreaNum)//区号
	private EditText etArea;
	@ViewInject(R.id.etZuojiNum)//座机号
	private EditText etZuoji;
	@ViewInject(R.id.etFenjiNum)//分机号
	private EditText etFenji;
	private String strZuo;
	private String strFenji;
	private String fullPhone;
	private String title;
	private int type;
	private String content;//编辑内容

	interface UpdateInfoListener{
		void updateInfo(int type, String content);
	}

	public void setListener(UpdateInfoListener listener){
		mListener = listener;
	}
	public PersonalInfoEditActivity() {}
	public PersonalInfoEditActivity(int type, String content){
		this.type = type;
		this.content = content;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Reading the intent overwrites anything given to the two-argument constructor. When the
		// extras are missing, type becomes 0 and content becomes null.
		type = intent.getIntExtra("EDITTYPE", 0);
		content = intent.getStringExtra("BEFOREDATA");
		System.out.println("TYPE--"+type+"content--"+content);

		title = getString(R.string.info_phone);
		tvTitle.setText(title);
	}
	@Override
	public void onClick(View v) {
		if(v == tvActionBarLeft){
          strZuo=etZuoji.getText().toString().trim();
          strFenji=etFenji.getText().toString().trim();
		  // A dash goes in front of a part only when it is not empty, so blank fields add nothing.
		  // For example, area 010, number 1234567 and no extension give 010—1234567.
		  if(! StringHelper.getInstance().isEmpty(etZuoji.getText().toString().trim())) {
               strZuo = "—"+etZuoji.getText().toString().trim();
		  }

		  if(! StringHelper.getInstance().isEmpty(etFenji.getText().toString().trim())) {
			   strFenji = "—"+etFenji.getText().toString().trim();
		  }
				fullPhone = etArea.getText().toString().trim()+strZuo+strFenji;

			System.out.println("etAll---"+fullPhone);
				Intent intent = new Intent();
				intent.putExtra("EDITDATA", fullPhone);
				setResult(RESULT_OK, intent);
				finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The right action-bar view is used only for its window token, which every view in the
		// window shares.
		imm.hideSoftInputFromWindow(tvActionBarRight.getWindowToken(),0);
	}
}
