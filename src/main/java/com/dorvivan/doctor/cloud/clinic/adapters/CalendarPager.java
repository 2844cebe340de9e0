/*
 * Pages the calendar in a ViewPager: 240 month pages with the base month at page 120, so a page's
 * position minus 120 is its month offset. Each instantiated page inflates a grid and gets a fresh
 * CalendarAdapter with that offset, the base date and the shared date list.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dorvivan.yiyuntong.R;

import java.util.List;

public class CalendarPager extends PagerAdapter{
	private Context context;
	private int year;
	private int month;
	private int day;
	private CalendarAdapter adapter;
	private List<String> list;
	
	private int currentPosition;//这个月相对当前月的偏移量，如果今天是在这个月内就是0，之前的月份为负，之后的为正。
	
	/**
	 * 240 months leave ten years of scrolling on each side of the base month.
	 */
	private int pagerNum = 240;
	public CalendarPager(Context context,int year,int month,int day,List<String> list) {
		this.context = context;
		this.year = year;
		this.month = month;
		this.day = day;
		this.list = list;
	}
	/**
	 * Acts on the adapter of the most recently instantiated page and throws if none has been built
	 * yet; the selection it clears is static, so all pages are affected.
	 */
	public void reSetAdapter(){
		adapter.reSetAdapter();
	}
	
	
	@Override
	public int getCount() {
		return pagerNum;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key.
		return view == (View) object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);   
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// E.g. page 121 gives offset 1, the month after the base; the field ends up holding the
		// offset of whichever page was built last, not necessarily the visible one.
		currentPosition = position - getTodayCurrent();

		View view = View.inflate(context, R.layout.calendar_gridview, null);
		//calendar年月显示
		GridView gv_cale = (GridView) view.findViewById(R.id.gv_calendar);
		
		container.addView(view);		
		
		// Replaces the adapter field, so only the last built page's adapter is reachable from
		// here.
		this.adapter = new CalendarAdapter(context,currentPosition, year, month, day,list);
		gv_cale.setAdapter(adapter);
		if (adapter.sparse.get(currentPosition) == null ) {
			int jumpMonth = currentPosition;
			int year_c = year;
			int month_c = month;
			int stepMonth = jumpMonth + month_c;
			int stepYear = year_c;
			if (stepMonth > 0) {
				if (stepMonth % 12 == 0) {
					stepYear = year_c + stepMonth / 12 - 1;
					stepMonth = 12;
				} else {
					stepYear = year_c + stepMonth / 12;
					stepMonth = stepMonth % 12;
				}
			} else {
				stepYear = year_c - 1 + stepMonth / 12;
				stepMonth = stepMonth % 12 + 12;
			}	
		}

		return view;
	}
	public int getTodayCurrent(){
		return pagerNum/2;
	}
	
	
	
	
}
