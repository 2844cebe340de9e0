/*
 * Builds one month page of a six-week calendar grid for the appointment schedule, filling the
 * cells before and after the month with days of the neighbouring months in a different color. The
 * constructor turns a month offset from the base date into the displayed year and month. getView
 * then derives each cell's date from its position and stores it in calendarBean. Clicks broadcast
 * the chosen date, move a single shared highlight marker, and set ScheduleFragment.selectCalendar
 * only when the date is in the list kept in sparse for this page's offset. Selection state is
 * static, so every page's adapter shares it.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.model.CalendarModel;
import com.dorvivan.doctor.cloud.clinic.ui.patient.schedule.ScheduleFragment;
import com.dorvivan.doctor.cloud.clinic.utils.SpecialCalendar;
import com.dorvivan.yiyuntong.R;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	/**
	 * Date string of the last clicked cell, compared with each cell's model string to redraw the
	 * highlight; being static, it is shared by all pages until reSetAdapter clears it.
	 */
	private static String selDate;
	/**
	 * Holds at most one entry, under key 0: the marker ImageView now showing the highlight, so the
	 * next click can blank it before marking its own cell.
	 */
	private static SparseArray<ImageView> imgArr = new SparseArray<ImageView>();
	/**
	 * Dates behind the 42 cells, filled in by getView as each position is drawn; click handlers
	 * read the entry from the latest draw of that position.
	 */
	private CalendarModel[] calendarBean = new CalendarModel[42];
	/**
	 * Date-string lists keyed by month offset; the constructor stores only its own list under
	 * jumpMonth, and lookups use currentjumpPage.
	 */
	public SparseArray<List<String>> sparse = new SparseArray<List<String>>();
	public int currentjumpPage = 0;
	
	private Context context;
	private SpecialCalendar sc;		//封装好的日历数据类（主要是对当前日历时间的封装）

	private int stepYear;				//当前显示的年份
	private int stepMonth;				//当前显示的月份
	private int firstposition;			//月份前空出的天数
	private int month_day;				//要显示的月份总天数
	private int lastDaysOfMonth;		//上一个月的总天数
	private boolean isLeapyear;			

	
	public CalendarAdapter(Context context, int jumpMonth, int year_c, int month_c, int day_c, List<String> list){
		this.context = context;
		sc = new SpecialCalendar();
		
		stepYear = year_c;
		currentjumpPage = jumpMonth;
		sparse.put(jumpMonth,list);// 与预约的日期同步更新
		// Month index relative to the base year, e.g. base month 11 with offset 2 gives 13, which
		// the branches below turn into January of the next year.
		stepMonth = jumpMonth + month_c;
		if (stepMonth > 0) {// 往下一个月滑动   
			// Multiples of 12 mean December: 12 stays in the base year and 24 is the year after,
			// hence the minus 1.
			if (stepMonth % 12 == 0) {
				stepYear = year_c + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {// 往上一个月滑动
			// Zero or negative: 0 maps to December of the previous year, and -13 to two years back
			// with month -1+12 = 11, since Java's % keeps the sign.
			stepYear = year_c - 1 + stepMonth / 12;
			stepMonth = stepMonth % 12 + 12;
		}
		firstposition = sc.getWeekdayOfMonth(stepYear, stepMonth);//这个月前面空出几天
		isLeapyear = sc.isLeapYear(stepYear);//是否为闰年     
		month_day = sc.getDaysOfMonth(isLeapyear, stepMonth);//一月多少天
		// Feeds the day numbers of the leading cells in getView.
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, stepMonth - 1);//上个月总天数
	}
	public CalendarModel[] getCalendarBean() {
		return calendarBean;
	}

	/**
	 * 清除selectDate，从日历界面切换到其它界面进入时要运行
	 */
	public void reSetAdapter() {
		selDate = "";
		imgArr.clear();
	}
	@Override
	public int getCount() {
		// Always six weeks of seven days, whatever the month's length.
		return 7 * 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
    class ViewHolder {
		ImageView iv_grid_item_true;
		TextView tv_calander_text;
		RelativeLayout rl_grid_item_bg;
	}

	@Override
	public View getView(final int position, View containView, ViewGroup parent) {
		// Day number when the cell is in the displayed month, e.g. with three leading cells
		// position 3 is day 1; year and month start as the displayed ones and the out-of-month
		// branches move them.
		final int tvposition = position - firstposition + 1;
		int year =stepYear;
		int month =stepMonth;
		int day = tvposition;
		final ViewHolder holder;
		if (containView != null) {
			holder = (ViewHolder) containView.getTag();
		} else {
			holder = new ViewHolder();
			containView = View.inflate(context, R.layout.calendar_gridview_item,null);
			holder.iv_grid_item_true = (ImageView) containView.findViewById(R.id.iv_grid_item_true);
			holder.tv_calander_text = (TextView) containView.findViewById(R.id.tv_calander_text);
			holder.rl_grid_item_bg = (RelativeLayout) containView.findViewById(R.id.rl_grid_item_bg);
			containView.setTag(holder); // 保存当前对象
		}

		// Cells before firstposition belong to the previous month, and cells at or after
		// firstposition + month_day belong to the next.
		if (position < firstposition || firstposition + month_day <= position) {
			if (position < firstposition) {
				if (stepMonth == 1) {
					year--;
					month = 12;
				} else {
					month--;
				}
				// With a 30-day previous month and three leading cells, positions 0, 1 and 2 show
				// 28, 29 and 30.
				day = lastDaysOfMonth - firstposition + position + 1;// 上个月末尾的日期
			} else {
				if (stepMonth == 12) {
					year++;
					month = 1;
				} else {
					month++;
				}
				// E.g. a 31-day month starting at position 3 ends at position 33, so position 34
				// shows 1.
				day = position + 1 - month_day - firstposition;// 下个月开头的日期
			} // 不是本月的日期设置文字颜色
			holder.tv_calander_text.setText(String.valueOf(day));
			holder.tv_calander_text.setTextColor(Color.rgb(77, 211, 194));
			holder.tv_calander_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Receivers registered for this action get the model's two string forms as
					// dataText and dateString.
					Intent intent = new Intent("com.dorvivan.doctor.cloud.calendar");
					CalendarModel bean = calendarBean[position];
					intent.putExtra("dataText", bean.getMonthDay());
					intent.putExtra("dateString", bean.getString());
					// jump tells the receiver which way the tapped date lies: 1 for the previous
					// month, 2 for the next.
					if(position < firstposition){
						intent.putExtra("jump",1);
					}else{
						intent.putExtra("jump",2);
					}
					
					// Records the selection, then blanks the previous marker, which may sit on
					// another page, and remembers this cell's marker as the next one to blank.
					selDate = calendarBean[position].getString(); // 当前选中的日期
					// 刷新
					if( imgArr.get(0) != null ){
						imgArr.get(0).setImageBitmap(null);
					}
					holder.iv_grid_item_true.setImageResource(R.drawable.calendar_item_tv_bg);
					imgArr.put(0, holder.iv_grid_item_true);
					
					DoctorApplication.getDoctorContext().sendBroadcast(intent);// 发送当前选择日期
																					// 给预约界面
					ScheduleFragment.selectCalendar = null;
					
					// selectCalendar was cleared just above, so it stays null unless this date is
					// in the current page's list.
					if (isCanYuyue(bean.getString())) {
						ScheduleFragment.selectCalendar = calendarBean[position];
					}
				}
			});
		} else {
			// Day of the displayed month; unlike the handler above, its click also redraws the
			// grid.
			holder.tv_calander_text.setText(String.valueOf(tvposition));
			holder.tv_calander_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("com.dorvivan.doctor.cloud.calendar");
					CalendarModel bean = calendarBean[position];
					intent.putExtra("dataText", bean.getMonthDay());
					intent.putExtra("dateString", bean.getString());
					
					DoctorApplication.getDoctorContext().sendBroadcast(intent);// 发送当前选择日期
																					// 给预约界面
					ScheduleFragment.selectCalendar = null;
					
					selDate = calendarBean[position].getString(); // 当前选中的日期
					if( imgArr.get(0) != null ){
						imgArr.get(0).setImageBitmap(null);
					}
					holder.iv_grid_item_true.setImageResource(R.drawable.calendar_item_tv_bg);
					imgArr.put(0, holder.iv_grid_item_true);
					
					if (isCanYuyue(bean.getString())) {
						ScheduleFragment.selectCalendar = calendarBean[position];				
					}
					// The redraw makes every cell recheck selDate and today's date, so stale
					// markers on this page are reset.
					notifyDataSetChanged();
				}
			});


			
		}

		// 将日历添加到对象数组中
		calendarBean[position] = new CalendarModel(String.valueOf(year),String.valueOf(month),String.valueOf(day));

		// 用户选择日期样式
		if (calendarBean[position].getString().equals(selDate)) {
			// The selected date gets the marker image; any other cell is blanked, which also
			// clears a recycled view's old highlight.
			holder.iv_grid_item_true.setImageResource(R.drawable.calendar_item_tv_bg);
		} else {
			holder.iv_grid_item_true.setImageBitmap(null);

		}
		//当前日期样式
		if (ScheduleFragment.currentDate.equals(calendarBean[position].getString())) {
			// Applied after the blanking above, so today's date keeps its marker even when another
			// date is selected.
			holder.iv_grid_item_true.setImageResource(R.drawable.calendar_item_tv_bg);
		} 
		
		
		// sparse数据填充
		if (sparse.get(currentjumpPage) != null) {
	        // Dates in this page's list get the appointment background, a separate layer from the
	        // marker image set above.
	        List<String> splist = sparse.get(currentjumpPage); 
			for(String str : splist){
	        	if (str.equals(calendarBean[position].getString())) {
	        		holder.iv_grid_item_true.setBackgroundResource(R.drawable.calendar_item_tv_can_yuyue);
				}
	        }
		}

		return containView;
	}
	
	// 判断是否可以被预约(就是滑动的日期中是否有此选择日期)
	private Boolean isCanYuyue(String timestr) {
		// Linear search of the current page's list by the model's date string; false when the page
		// has no list.
		if (sparse.get(currentjumpPage) != null) {
			List<String> splist = sparse.get(currentjumpPage);
			for (String str : splist) {
				if (str.equals(timestr)) {
					return true;
				}
			}

		}
		return false;
	}

}
