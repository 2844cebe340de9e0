/*
 * Base activity that wraps the layout given to setContentView(int) in a white vertical container
 * with a fixed-height action bar on top. It then finds the bar's views and sends their clicks to
 * onClick, where the left view finishes the activity. The bar fields stay null until a subclass
 * calls setContentView. One lazily created progress dialog backs showLoadingDialog and
 * closeLoadingDialog.
 */
package com.dorvivan.doctor.cloud.clinic.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.EProgressDialog;
import com.dorvivan.yiyuntong.R;

import java.util.LinkedHashMap;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public TextView tvActionBarLeft, tvActionBarRight, tvActionBarRightSec;
	public Button btnActionBarRight;
	public LinkedHashMap<String, Object> reqParam;
	public Context mContext;
	private Dialog mLoadingDialog;
	public TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// A subclass that assigns mContext before calling super.onCreate keeps its own value.
		if (mContext == null) {
			mContext = this;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only the int overload is wrapped, so setContentView(View) adds no action bar and leaves
		// the bar fields null.
		super.setContentView(createActionBar(this, R.layout.actionbar,
				layoutResID));
		// R.layout.actionbar must contain all five ids, or the setOnClickListener calls below
		// throw on null.
		tvActionBarLeft = (TextView) findViewById(R.id.tvActionBarLeft);
		tvActionBarRight = (TextView) findViewById(R.id.tvActionBarRight);
		btnActionBarRight = (Button) findViewById(R.id.btnActionBarRight);
		tvActionBarRightSec = (TextView) findViewById(R.id.tvActionBarRightSec);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRight.setOnClickListener(this);
		btnActionBarRight.setOnClickListener(this);
		tvActionBarRightSec.setOnClickListener(this);
	}

	public View createActionBar(Activity activity, int actionBarResID,
			int layoutResID) {
		// Both views are inflated with a null parent, which drops their XML root layout params, so
		// explicit LinearLayout params are given when each is added.
		View view = activity.getLayoutInflater().inflate(
				actionBarResID, null);
		LinearLayout mAll = new LinearLayout(activity);
		mAll.setBackgroundColor(activity.getResources().getColor(
				R.color.white));
		mAll.setOrientation(LinearLayout.VERTICAL);
		// A clickable root consumes taps on empty areas instead of passing them to views behind
		// it.
		mAll.setClickable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.dip2px(50));
		assert view != null;
		mAll.addView(view, params);
		View contentView = activity.getLayoutInflater().inflate(layoutResID, null);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		assert contentView != null;
		mAll.addView(contentView, params);
		return mAll;
	}

	@Override
	public void onClick(View v) {
		// Only the left bar view is handled, so an overriding subclass must call super.onClick to
		// keep the finish-on-left behavior.
		if (v == tvActionBarLeft) {
			this.finish();
		}
	}

	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new EProgressDialog(mContext);
		}
		// The isShowing check keeps repeated calls from showing the reused dialog twice.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}

	}

	public void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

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
}
