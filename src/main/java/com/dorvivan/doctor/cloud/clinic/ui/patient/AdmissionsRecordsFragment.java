/*
 * Hosts the two AdmRecordFragment pages, "wait" and "over", in a ViewPager under a title bar with
 * two tab labels and a sliding indicator line. Tab taps and swipes both go through resetTab, which
 * moves the line and marks one label selected. Detail results reach this fragment because the
 * pages start that screen through it, and are passed on to the page on screen. The action bar's
 * back button and onDestroyView both call the callback's finishCallback.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.doctor.cloud.clinic.adapters.CustomFragmentAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AdmissionsRecordsFragment extends BaseFragment {

	@ViewInject(R.id.publish_viewPager)
	ViewPager mViewPager;

	@ViewInject(R.id.wait_video)
	TextView tvWaitVideo;

	@ViewInject(R.id.complete_video)
	TextView tvCompleteVideo;

	@ViewInject(R.id.tab_line)
	ImageView ivTabLine;

	/** 底部指示器横线宽度 */
	private int widthLine;

	/** 屏幕宽度的一半 */
	private int widthScreen1_2;

	private MyViewPagerAdapter viewPagerAdapter;
	
	private PatientCloudFragment.PatientCallback pCallback;
	
	private String patientId;
	
	/**
	 * The callback is passed to the constructor, hence the ValidFragment suppression.
	 */
	public AdmissionsRecordsFragment(PatientCloudFragment.PatientCallback pCallback){
		this.pCallback = pCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.admissionsrecords);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.reception_record);
		// Measures the screen and selects tab 0 to match the pager's first page before the pages
		// are created.
		initTabLine(0);
		init();
	}

	@OnClick(R.id.wait_video)
	private void showWaitVideo(View v) {
		resetTab(0);
		mViewPager.setCurrentItem(0);
	}

	@OnClick(R.id.complete_video)
	private void showCompleteVideo(View v) {
		resetTab(1);
		mViewPager.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		// Only the left action-bar button is handled; the callback is told before the activity
		// goes back.
		if (v == tvActionBarLeft) {
			pCallback.finishCallback();
			getActivity().onBackPressed();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A page's reception detail returns here (see AdmRecordFragment.onItemClick).
		viewPagerAdapter.getItem(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		pCallback.finishCallback();
		super.onDestroyView();
	}

	/**
	 * 初始化
	 */
	private void init() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		// Index 0 lists waiting receptions and index 1 finished ones, matching the tab indices in
		// resetTab; the child fragment manager makes this fragment their parent.
		list.add(new AdmRecordFragment(0));
		list.add(new AdmRecordFragment(1));
		viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(),
				list);
		mViewPager.setAdapter(viewPagerAdapter);
		// Swipes keep the tab labels and indicator in step with the page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 修改指示器位置
	 */
	private void initTabLine(int index) {
		Display currDisplay = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		widthScreen1_2 = dm.widthPixels / 2;
		widthLine = widthScreen1_2 - 80;
		resetTab(index);
	}

	/**
	 * 重置Tab
	 */
	private void resetTab(int index) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivTabLine
				.getLayoutParams();
		params.width = widthLine;
		// With that screen, tab 0 gets leftMargin 40 and tab 1 gets 580, leaving 40 px on each
		// side of the line within its half.
		params.leftMargin = widthScreen1_2 * index + 40;
		ivTabLine.setLayoutParams(params);
		tvWaitVideo.setSelected(false);
		tvCompleteVideo.setSelected(false);
		// Any index other than 0 or 1 leaves both labels unselected.
		if (index == 0)
			tvWaitVideo.setSelected(true);
		else if (index == 1)
			tvCompleteVideo.setSelected(true);
	}

	private class MyViewPagerAdapter extends CustomFragmentAdapter {

		public MyViewPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm, fragments);
		}

	}

}
