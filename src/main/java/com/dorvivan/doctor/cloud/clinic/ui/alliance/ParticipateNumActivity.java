/*
 * Lets the user type one short value for a publishing form and returns it to the caller. The
 * "type" extra picks the title, and types 1 and 2 also get a digits-only keyboard. The confirm
 * button sends the trimmed text back as "editText" with result code 5001. The left button closes
 * without a result.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.yiyuntong.R;

public class ParticipateNumActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.tvActionBarLeft)
	private TextView tvActionBarLeft;
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.tvActionBarRight)
	private TextView tvActionBarRight;
	@ViewInject(R.id.participate_edit)
	private EditText edit;
	@ViewInject(R.id.participate_editCount)
	private TextView editCount;
	/**
	 * Comes from the "type" extra and is -1 when the extra is absent. 0 is the activity title, 1
	 * the participant quota, 2 a company donation; any other value keeps the layout's title.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_participate);
		ViewUtils.inject(this);
		type = getIntent().getIntExtra("type",-1);
		initView();
	}

	private void initView() {
		switch (type) {
		case 0:
			tvTitle.setText("活动标题");
			break;
		case 1:
			tvTitle.setText("参与名额");
			//设置输入框只输入数字
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 2:
			tvTitle.setText("企业捐赠");
			//设置输入框只输入数字
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		default:
			break;
		}
		tvActionBarRight.setText("确定");
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setOnClickListener(this);
		tvActionBarLeft.setOnClickListener(this);
		//实时监听输入的字数
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against 20; for example, seven characters give "7/20".
				// The count is only displayed.
				editCount.setText(String.valueOf(s.toString().length())+"/20");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvActionBarLeft:
			// Finishing without setResult hands the caller RESULT_CANCELED.
			finish();
			break;
		case R.id.tvActionBarRight:
			//获取输入框中的内容
			String editText = edit.getText().toString().trim();
			// The intent only carries the result data back; the class named in it is not started.
			Intent intent = new Intent(this,PublishActivityFragment.class);
			intent.putExtra("editText",editText);
			// 5001 is the code the caller must check for to read "editText".
			setResult(5001, intent);
			finish();
			break;
		default:
			break;
		}
	
	}


}
