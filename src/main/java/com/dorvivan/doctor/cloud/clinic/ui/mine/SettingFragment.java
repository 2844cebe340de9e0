/*
 * Settings screen with three entries bound by xUtils OnClick annotations. Changing the password
 * and sending feedback replace the current fragment through fController. The work location opens
 * MyInfoWorkLocMapActivity as its own activity.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.yiyuntong.R;

/**
 * 设置：修改密码、工作地点、意见反馈。
 */
public class SettingFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_setting);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("设置");
	}

	@OnClick(R.id.tv_setting_modify_pswd)
	public void modifyPswd(View view) {
		// A new fragment instance is built on every tap.
		fController.replaceFragment(new ModifyPswdFragment());
	}

	@OnClick(R.id.tv_setting_work_location)
	public void workLocation(View view) {
		startActivity(new Intent(getActivity(), MyInfoWorkLocMapActivity.class));
	}

	@OnClick(R.id.tv_setting_feedback)
	public void feedback(View view) {
		fController.replaceFragment(new SettingFeedBackFragment());
	}
}
