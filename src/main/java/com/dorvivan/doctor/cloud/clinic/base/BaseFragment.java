/*
 * Base fragment that builds its view from two layout ids stored earlier by createContentView, with
 * an optional 50 dp action bar above the content in a white vertical container. createContentView
 * and, if wanted, HideActionBar must both run before onCreateView, because that is where they are
 * read. While the bar is shown, its left view hands control to the activity's back handling.
 * mContext and fController are set only in onCreateView. Subclasses also get a lazily created
 * progress dialog and a way to hide the soft keyboard.
 */
package com.dorvivan.doctor.cloud.clinic.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.EProgressDialog;
import com.dorvivan.yiyuntong.R;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {
	public TextView tvActionBarLeft, tvActionBarRight, tvActionBarRightSec,
			tvTitle;
	public FragmentController fController;
	private View view;
	public Context mContext;
	private boolean hideActionBar = false;
	private Dialog mLoadingDialog;
	private int actionBarResID;
	private int layoutResID;
	private InputMethodManager imm;
	public ImageView ivTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If createContentView was never called, both ids are still 0 and inflation throws.
		view = createActionBar(getActivity(), actionBarResID,
				layoutResID);
		ViewUtils.inject(this, view);
		// With the bar hidden these fields stay null, and onClick then never matches, because no
		// clicked view equals null.
		if (!hideActionBar) {
			tvActionBarLeft = (TextView) view
					.findViewById(R.id.tvActionBarLeft);
			tvActionBarRight = (TextView) view
					.findViewById(R.id.tvActionBarRight);
			tvActionBarRightSec = (TextView) view
					.findViewById(R.id.tvActionBarRightSec);
			tvActionBarLeft.setOnClickListener(this);
			tvActionBarRight.setOnClickListener(this);
			tvActionBarRightSec.setOnClickListener(this);
		}
		// These lookups search the whole tree even with the bar hidden. They find views only if
		// the content layout has these ids, and return null otherwise.
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ivTitle = (ImageView) view.findViewById(R.id.ivTitle);

		fController = new FragmentController(getActivity());
		// showLoadingDialog uses this context, so it must not be called before the view is
		// created.
		mContext = getActivity();
		return view;
	}

	public void HideActionBar() {
		hideActionBar = true;
	}

	@Override
	public void onClick(View v) {
		if (v == tvActionBarLeft) {
			// Back goes through the activity's onBackPressed rather than finish, so the activity's
			// own back handling applies.
			getActivity().onBackPressed();
		}
	}

	/**
	 * Only stores the ids; nothing is inflated until onCreateView.
	 */
	public void createContentView(int actionBarResID, int layoutResID) {
		this.actionBarResID = actionBarResID;
		this.layoutResID = layoutResID;
	}

	public View createActionBar(Activity activity, int actionBarResID,
			int layoutResID) {
		LinearLayout mAll = new LinearLayout(activity);
		mAll.setBackgroundColor(activity.getResources().getColor(
				R.color.white));
		mAll.setOrientation(LinearLayout.VERTICAL);
		mAll.setClickable(true);
		View view;
		LinearLayout.LayoutParams params;
		if (!hideActionBar) {
			view = activity.getLayoutInflater().inflate(
					actionBarResID, null);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(50));
			assert view != null;
			mAll.addView(view, params);
		}
		view = activity.getLayoutInflater().inflate(layoutResID, null);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		assert view != null;
		mAll.addView(view, params);
		return mAll;
	}

	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new EProgressDialog(mContext);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	public void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public void hideSoftKey() {
		// The InputMethodManager is fetched once from the application and cached in imm.
		if (imm == null)
			imm = (InputMethodManager) DoctorApplication
					.getInstance().getSystemService(
							Context.INPUT_METHOD_SERVICE);
		// getView() is null before onCreateView returns and after the view is destroyed, so call
		// this only while the view exists.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	/**
	 * All three callbacks are empty, so a subclass overrides only the ones it needs.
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
}
