/*
 * Hosts two AllianceListFragment pages, type 0 and type 1, in a pager under two tab headers, plus
 * a button that swaps in the group-creation screen. Tab clicks move the pager, and swipes reach
 * the same resetTab through the page listener, so the header colours and underline follow the page
 * whichever way it changes. Views are injected before init runs, because init uses them.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.doctor.cloud.clinic.adapters.CustomFragmentAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AllianceFragment extends Fragment {

	@ViewInject(R.id.alliance_viewPager)
	private ViewPager mViewPager;
	private MyViewPagerAdapter viewPagerAdapter;

	@ViewInject(R.id.loading)
	private LinearLayout llLoading;

	/**
	 * Swaps screens within the hosting activity; a new controller is made each time the view is
	 * created.
	 */
	private FragmentController fController;

	@ViewInject(R.id.tv_all_alliance)
	private TextView tvAllAlliance;

	@ViewInject(R.id.tv_my_alliance)
	private TextView tvMyAlliance;

	@ViewInject(R.id.all_alliance_line)
	private View allAllianceLine;

	@ViewInject(R.id.my_alliance_line)
	private View myAllianceLine;

	private class MyViewPagerAdapter extends CustomFragmentAdapter {

		public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm, fragments);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alliance, container, false);
		// Injection must come before init, which uses mViewPager and the tab views.
		ViewUtils.inject(this, view);
		fController = new FragmentController(getActivity());
		init();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	
	
	/**
	 * Init ViewPager
	 */
	private void init() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		// Type 0 is page 0 and type 1 is page 1; resetTab and the click handlers rely on this
		// order.
		list.add(new AllianceListFragment(0));
		list.add(new AllianceListFragment(1));
		// The child fragment manager ties the list pages to this fragment's lifecycle.
		viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), list);
		mViewPager.setAdapter(viewPagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffPx) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Marks the first tab active, because the pager starts on page 0 and no page-selected
		// event fires for the first page.
		resetTab(0);
	}

	/**
	 * 重置tab信息
	 * 
	 * @param tab
	 */
	private void resetTab(int tab) {
		Resources resources = getResources();
		// The active header turns white with its underline shown, and the other turns blue with
		// its underline hidden. Any index other than 0 or 1 changes nothing.
		if (tab == 0) {
			tvAllAlliance.setTextColor(resources.getColor(R.color.white));
			tvMyAlliance.setTextColor(resources.getColor(R.color.blue_08));
			allAllianceLine.setVisibility(View.VISIBLE);
			myAllianceLine.setVisibility(View.INVISIBLE);

		} else if (tab == 1) {
			tvAllAlliance.setTextColor(resources.getColor(R.color.blue_08));
			tvMyAlliance.setTextColor(resources.getColor(R.color.white));
			allAllianceLine.setVisibility(View.INVISIBLE);
			myAllianceLine.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(value = R.id.createAlliance)
	public void createAlliance(View view) {
		// Replaces the whole screen through the controller rather than adding a pager page.
		fController.replaceFragment(new CreateAllianceFragment());
	}

	/**
	 * 切换到了所有医盟页面
	 * 
	 * @param view
	 */
	@OnClick(value = R.id.rl_all_alliance)
	public void allAlliance(View view) {
		// onPageSelected also calls resetTab when the page really changes; the direct call covers
		// a click on the page already shown.
		mViewPager.setCurrentItem(0);
		resetTab(0);
	}

	/**
	 * 切换到了我的医盟页面
	 * 
	 * @param view
	 */
	@OnClick(value = R.id.rl_my_alliance)
	public void myAlliance(View view) {
		mViewPager.setCurrentItem(1);
		resetTab(1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
