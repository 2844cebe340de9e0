/*
 * Pager adapter that serves fragments from the list given at construction, keeping that list by
 * reference. Page n returns fragments.get(n), so list order is page order and the page count is
 * the list size.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments, one per page, in list order.
 */
public class CustomFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public CustomFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
