/*
 * Shows three message pages in a ViewPager: friend messages, stranger alliance messages and
 * stranger patient messages, each with a tab label and an underline view. xUtils injects the views
 * in onCreateView before initViewAndData builds the pages, so injection must come first. A page
 * loads its data the first time it is selected. Only the selected tab's underline is visible.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;

public class MessageFragment2 extends Fragment{
	private TabPageIndicatorAdapter adapter;
	@ViewInject(R.id.viewPager)private ViewPager viewPager;
	@ViewInject(R.id.tv_friend_msg)private TextView tv_friend_msg;
	@ViewInject(R.id.tv_strange_allies)private TextView tv_strange_allies;
	@ViewInject(R.id.tv_strange_patient)private TextView tv_strange_patient;
	@ViewInject(R.id.line_strange_patient)private View line_strange_patient;
	@ViewInject(R.id.line_strange_allies)private View line_strange_allies;
	@ViewInject(R.id.line_friend_msg)private View line_friend_msg;
	/**
	 * Page order here fixes the index used by the adapter, the tab clicks and resetTab.
	 */
	private ArrayList<BasePage> pageList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message2, container, false);
		ViewUtils.inject(this, view);
		initViewAndData();
		return view;
	}

	private void initViewAndData() {
		
		pageList = new ArrayList<BasePage>();
		pageList.add(new FriendMsgPage(getActivity()));
		pageList.add(new StrangeAlliesPage(getActivity()));
		pageList.add(new StrangePatientPage(getActivity()));
		adapter = new TabPageIndicatorAdapter(pageList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetTab(position);
				BasePage page = pageList.get(position);
				// A page that has already loaded successfully is not reloaded when revisited.
				if(!page.isLoadSuccess){
					page.initData();
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// The first page is loaded directly because ViewPager reports no selection for its
		// starting page.
		resetTab(0);
		pageList.get(0).initData();
	}
	
	/**
	 * Shows only the underline for pos; any other value leaves all three underlines unchanged.
	 */
	private void resetTab(int pos){
		switch (pos) {
		case 0:
			line_friend_msg.setVisibility(View.VISIBLE);
			line_strange_allies.setVisibility(View.INVISIBLE);
			line_strange_patient.setVisibility(View.INVISIBLE);
			break;
		case 1:
			line_friend_msg.setVisibility(View.INVISIBLE);
			line_strange_allies.setVisibility(View.VISIBLE);
			line_strange_patient.setVisibility(View.INVISIBLE);
			break;
		case 2:
			line_friend_msg.setVisibility(View.INVISIBLE);
			line_strange_allies.setVisibility(View.INVISIBLE);
			line_strange_patient.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@OnClick({R.id.tv_friend_msg,R.id.tv_strange_allies,R.id.tv_strange_patient})
	public void clickTab(View v){
		switch (v.getId()) {
		case R.id.tv_friend_msg:
			// setCurrentItem also fires onPageSelected when the page actually changes, which loads
			// the page if needed and resets the tab again.
			viewPager.setCurrentItem(0);
			resetTab(0);
			break;
		case R.id.tv_strange_allies:
			viewPager.setCurrentItem(1);
			resetTab(1);
			break;
		case R.id.tv_strange_patient:
			viewPager.setCurrentItem(2);
			resetTab(2);
			break;
		}
	}
	
	private class TabPageIndicatorAdapter extends PagerAdapter{
		private ArrayList<BasePage> pages;
		public TabPageIndicatorAdapter(ArrayList<BasePage> pages) {
			this.pages = pages;
		}
		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			// Each page supplies one long-lived content view, which is added when the pager needs
			// it and removed in destroyItem. Because that view is returned as the key,
			// isViewFromObject can compare by identity.
			View view = pages.get(position).getContentView();
			container.addView(view);
			return view;
		};

		@Override
		public void destroyItem(android.view.ViewGroup container, int position, Object object) {
			View view = pages.get(position).getContentView();
			container.removeView(view);};
			
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
