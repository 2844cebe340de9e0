/*
 * Shows income details as three swipeable pages, each a BenefitFragment for all, week or month,
 * under a row of three tabs with a sliding underline. Tab clicks and page swipes both go through
 * resetTab, which moves the underline and marks one tab selected, so the tabs follow the pager
 * whichever way the page changed. initTabLine must run before any call to resetTab, because it
 * computes the tab width and line width that resetTab reads. The action bar's right button opens a
 * dialog whose confirm button starts a phone call.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.adapters.CustomFragmentAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;

public class MyBenefitDetailFragment extends BaseFragment {

	@ViewInject(R.id.tab_line)
	ImageView ivTabLine;

	@ViewInject(R.id.publish_viewPager)
	ViewPager mViewPager;

	@ViewInject(R.id.tab_all)
	TextView tvAll;

	@ViewInject(R.id.tab_week)
	TextView tvWeek;

	@ViewInject(R.id.tab_month)
	TextView tvMonth;

	/**
	 * One third of the screen width in pixels, the span given to each tab; set by initTabLine.
	 */
	private int widthScreen1_3;

	/**
	 * Underline width: the tab span less 80 pixels, leaving 40 on each side so the line sits
	 * centred under its tab.
	 */
	private int widthLine;

	private MyViewPagerAdapter viewPagerAdapter;

	public static MyBenefitDetailFragment newInstance(String fid) {
		MyBenefitDetailFragment fragment = new MyBenefitDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fid", fid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_my_benefit_detail);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.incom_detail);

		tvActionBarRight.setVisibility(View.VISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarRight.setText(R.string.contact_waiter);

		// Starts on the first tab, and also fills widthScreen1_3 and widthLine before a swipe or
		// tab click can reach resetTab.
		initTabLine(0);
		init();
	}

	public void onClick(View v) {
		super.onClick(v);

		if (v == tvActionBarRight) {

			ToastUtil.showToast("联系客服");

			// The dialog is shown first and its window's content is replaced afterwards, so both
			// buttons are then looked up in that window.
			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.contact_support_dialog);

			Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
			Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly rather than opening the dialer; the
					// dialog is not dismissed here.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://10000000000"));
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * Updates the tab state, then moves the pager; if the page actually changes, onPageSelected
	 * repeats resetTab with the same index.
	 */
	@OnClick(R.id.tab_all)
	private void showAllTab(View view) {
		resetTab(0);
		mViewPager.setCurrentItem(0);
	}

	@OnClick(R.id.tab_week)
	private void showWeekTab(View view) {
		resetTab(1);
		mViewPager.setCurrentItem(1);
	}

	@OnClick(R.id.tab_month)
	private void showMonthTab(View view) {
		resetTab(2);
		mViewPager.setCurrentItem(2);
	}

	/**
	 * The order of this list fixes the index mapping (0 all, 1 week, 2 month) that the tab
	 * handlers and resetTab rely on.
	 */
	private void init() {

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new BenefitFragment(Contants.BENEFIT_ALL));
		list.add(new BenefitFragment(Contants.BENEFIT_WEEK));
		list.add(new BenefitFragment(Contants.BENEFIT_MONTH));

		// The child fragment manager is used because the pages live inside this fragment.
		viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), list);

		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int currentIndex) {
				// Keeps the underline and highlight in step when the user swipes instead of
				// tapping a tab.
				resetTab(currentIndex);
			}
		});
	}

	/**
	 * 初始化tabhead
	 */
	private void initTabLine(int position) {
		Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Example: a screen 1080 pixels wide gives 360 per tab and, on the next line, a 280-pixel
		// underline.
		widthScreen1_3 = displayMetrics.widthPixels / 3;
		widthLine = widthScreen1_3 - 80;
		resetTab(position);
	}

	private void resetTab(int position) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivTabLine.getLayoutParams();
		lp.width = widthLine;
		// The offset is the tab's start plus 40. With the 1080 example, position 2 gives 760, so
		// the 280-pixel line spans 760 to 1040, centred in the third tab (720 to 1080).
		lp.leftMargin = widthScreen1_3 * position + 40;
		ivTabLine.setLayoutParams(lp);

		// All three are cleared first so that at most one ends up selected. An index outside 0 to
		// 2 leaves none selected while the line still moves.
		tvAll.setSelected(false);
		tvWeek.setSelected(false);
		tvMonth.setSelected(false);
		if (position == 0) {
			tvAll.setSelected(true);
		} else if (position == 1) {
			tvWeek.setSelected(true);
		} else if (position == 2) {
			tvMonth.setSelected(true);
		}
	}

	/**
	 * Adds nothing to CustomFragmentAdapter; it only passes the manager and page list through.
	 */
	private class MyViewPagerAdapter extends CustomFragmentAdapter {

		public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm, fragments);
		}
	}
}
