/*
 * Shows a doctor's schedule month by month. It has a paged calendar, a header row of arranged time
 * slots for the selected day, and a list of booked orders for that day. A drag, a broadcast jump,
 * the today button or a result from PickTimeActivity each request one month from the server. The
 * success handler parses the reply into scheduleModel, rebuilds the calendar pager, syncs orders
 * into Utils.orderedDBManager and calls updateUi. The shared state is index (the month offset),
 * selDate and scheduleModel, and getData must run before init because init reads year, month and
 * day.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnHoverListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CalendarPager;
import com.dorvivan.doctor.cloud.clinic.adapters.ScheduleAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.CalendarModel;
import com.dorvivan.doctor.cloud.clinic.model.PatientModel;
import com.dorvivan.doctor.cloud.clinic.model.ScheduleModel;
import com.dorvivan.doctor.cloud.clinic.model.ScheduleModel.ArrangeData;
import com.dorvivan.doctor.cloud.clinic.model.ScheduleModel.OrderedData;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PatientCloudFragment;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PatientDetailFragment;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "ValidFragment"})
public class ScheduleFragment extends BaseFragment {

	// Action of the broadcasts MyReceiver handles; senders put the extras "dataText", "dateString"
	// and "jump".
	public static final String FILTER = "com.dorvivan.doctor.cloud.calendar";
	private View scheduleView;
	private Button left_back, calendar_today;
	private TextView tvEmpty;
	private TextView cal_data, showTime;
	private ViewPager vp_calendar;
	private PatientCloudFragment.PatientCallback pCallback;
	public static CalendarModel selectCalendar = null;
	private MyReceiver recevier;
	private ListView lvSchedule;
	private LinearLayout headerLayout;
	private ScheduleModel scheduleModel;
	// Days that have arrangements in the month last loaded, with "-0" replaced by "-", so a value
	// ending "-03-05" becomes "-3-5" for the calendar pager.
	private List<String> arranges;
	private CalendarPager pagerAdapter;
	// Today's year, month (1 to 12) and day, fixed in getData; every month offset and past-day
	// check is measured from these.
	private int year, month, day;
	// Today as "yyyy-M-d" without zero padding; static, so every instance of this class sees the
	// last value set.
	public static String currentDate;
	// Screen width in pixels, used as the width of each time-slot label.
	private int width;
	// Selected day as "yyyy-M-d"; it picks which arrangements updateUi draws and is sent to
	// PickTimeActivity.
	private String selDate = "";
	// tvTimeTitle and tvAddTime are filled by xUtils view injection rather than findViewById.
	@ViewInject(R.id.tvTimeTitle)
	private TextView tvTimeTitle;
	@ViewInject(R.id.tvAddTime)
	private TextView tvAddTime;
	// Months away from today's month that the calendar shows: 0 is this month, negative is
	// earlier.
	private int index = 0;
	// Backing list of adapter; it is cleared and refilled in place so the adapter keeps pointing
	// at the same list.
	private List<OrderedData> orders;
	private ScheduleAdapter adapter;

	// The callback's finishCallback runs when the view is destroyed and on the back buttons.
	public ScheduleFragment(PatientCloudFragment.PatientCallback pCallback) {
		super();
		this.pCallback = pCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.schedule);
		HideActionBar();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.scheduleView = view;
		super.onViewCreated(scheduleView, savedInstanceState);
		width = getResources().getDisplayMetrics().widthPixels;
		// Sets year, month, day and selDate here, before onActivityCreated calls init, which uses
		// them.
		getData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// 动态注册广播接收器
		recevier = new MyReceiver();
		DoctorApplication.getDoctorContext().registerReceiver(recevier, new IntentFilter(FILTER));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated on the same application context.
		DoctorApplication.getDoctorContext().unregisterReceiver(recevier);
	}

	@Override
	public void onDestroyView() {
		// Notifies the caller before the view hierarchy is torn down.
		pCallback.finishCallback();
		super.onDestroyView();
	}

	private void getData() {
		Date date = new Date();
		// Pattern "yyyy-M-d" gives no zero padding, so the split below yields plain numbers and
		// the string matches selDate as built elsewhere.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
		currentDate = sdf.format(date);
		selDate = currentDate;
		year = Integer.parseInt(currentDate.split("-")[0]);
		month = Integer.parseInt(currentDate.split("-")[1]);
		day = Integer.parseInt(currentDate.split("-")[2]);
	}

	private void init() {
		cal_data = (TextView) scheduleView.findViewById(R.id.cal_data);
		cal_data.setOnClickListener(this);
		showTime = (TextView) scheduleView.findViewById(R.id.show_time);
		showTime.setText(new StringBuilder().append(year).append("年").append(month).append("月").toString());
		calendar_today = (Button) scheduleView.findViewById(R.id.calendar_today);
		calendar_today.setOnClickListener(this);
		vp_calendar = (ViewPager) scheduleView.findViewById(R.id.vp_calendar);
		vp_calendar.setOnHoverListener(new OnHoverListener() {

			@Override
			public boolean onHover(View v, MotionEvent event) {
				return false;
			}
		});
		vp_calendar.setOnPageChangeListener(new OnPageChangeListener() {
			// Page shown when the current drag began, used to count how many pages the drag moved.
			int dragStartItem;

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 1: dragging started, 0: settled on a page
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					dragStartItem = vp_calendar.getCurrentItem();
				}
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// The month offset from today's month grows by the number of pages moved
					// between drag start and settle. For example, dragging from page 5 to page 7
					// adds 2, so with month 3 the request is for "yyyy-5"; past December the year
					// moves on.
					index += (vp_calendar.getCurrentItem() - dragStartItem);
					// A drag that snaps back to its starting page keeps the selection and title,
					// but the month is still reloaded below.
					if (vp_calendar.getCurrentItem() != dragStartItem) {
						// As a tap on a day of another month (and 今天) do: the title names the month
						// shown, and the selected day is today in today's month, else the 1st.
						selDate = index == 0 ? currentDate : indexMonth() + "-1";
						setDataText(indexMonth().replace("-", "年") + "月");
					}
					getResponse(indexMonth(), false);
				}
			}
		});
		arranges = new ArrayList<String>();
		left_back = (Button) scheduleView.findViewById(R.id.left_left);
		left_back.setOnClickListener(this);
		lvSchedule = (ListView) scheduleView.findViewById(R.id.lvSchedule);
		tvEmpty = (TextView) scheduleView.findViewById(R.id.tvEmpty);
		orders = new ArrayList<>();
		// The adapter shares orders, so updateUi only needs to change that list and notify.
		adapter = new ScheduleAdapter(getActivity(), orders);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_header, null);
		headerLayout = (LinearLayout) header.findViewById(R.id.schedule_header);
		View empty = LayoutInflater.from(getActivity()).inflate(R.layout.empty_item, null);
		// From here tvEmpty is the empty-state view inside the list header, and later visibility
		// changes act on it.
		tvEmpty = (TextView) empty.findViewById(R.id.tvEmpty);
		// The empty view is added first, so it sits above the slot header in the list.
		lvSchedule.addHeaderView(empty);
		lvSchedule.addHeaderView(header);
		lvSchedule.setAdapter(adapter);
		lvSchedule.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Reads the OrderedData stored as the tag of the row's tvName view; a row
					// without that view or tag throws, and the catch below only prints it.
					OrderedData data = (OrderedData) view.findViewById(R.id.tvName).getTag();
					PatientModel patientModel = new PatientModel();
					patientModel.uid = data.uid;
					patientModel.img = data.img;
					patientModel.username = data.username;
					// The detail screen gets only uid, img and username from the order.
					fController.addFragment(PatientDetailFragment.newInstance(patientModel));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// First load is today's month as "yyyy-M", with isFirst set so the pager is reset after it
		// is built.
		getResponse(new StringBuilder().append(year).append("-").append(month).toString(), true);
	}

	/** The month index months away from today's, as "yyyy-M": December + 1 is January of the next year. */
	private String indexMonth() {
		// Counts months from year zero. Month 11 with index 3 gives year*12+13, that is year+1 and
		// month 13%12+1 = 2. Month 1 with index -1 gives year*12-1, that is year-1 and month 12.
		int months = year * 12 + month - 1 + index;
		return new StringBuilder().append(months / 12).append("-").append(months % 12 + 1).toString();
	}

	public void setDataText(String dataText) {
		showTime.setText(dataText);
	}

	// Hides the slot header and add controls when dateTime is before today, redraws slot rows for
	// selDate, then loads dateTime's orders from the local database.
	public void updateUi(String dateTime) {
		String[] selDateArray = dateTime.split("-");
		// A date is past when its year is earlier, or the year matches and the month is earlier,
		// or both match and the day is earlier. Because && binds tighter than ||, the last three
		// tests group as one clause.
		if ((Integer.parseInt(selDateArray[0]) - year) < 0
				|| (((Integer.parseInt(selDateArray[0]) - year) == 0) && ((Integer.parseInt(selDateArray[1]) - month) < 0))
				|| ((Integer.parseInt(selDateArray[0]) - year) == 0)
				&& ((Integer.parseInt(selDateArray[1]) - month) == 0)
				&& ((Integer.parseInt(selDateArray[2]) - day) < 0)) {
			headerLayout.setVisibility(View.GONE);
			tvAddTime.setVisibility(View.GONE);
			tvTimeTitle.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			tvAddTime.setVisibility(View.VISIBLE);
			tvTimeTitle.setVisibility(View.VISIBLE);
		}
		// Clears old rows so that repeated calls do not stack duplicates.
		headerLayout.removeAllViews();
		String selDateB = "";
		// Pads each part to two digits: a selDate of "yyyy-3-5" becomes "yyyy-03-05", with the
		// trailing "-" cut off below, to compare against create_date.
		for (String dateFRagment : selDate.split("-")) {
			selDateB += String.format("%02d", Integer.parseInt(dateFRagment)) + "-";
		}
		selDateB = selDateB.substring(0, selDateB.lastIndexOf("-"));
		// Needs scheduleModel to have been set by a successful getResponse.
		for (ArrangeData arragen : scheduleModel.getArrange_data()) {
			if (selDateB.equals(arragen.create_date)) {
				View view = LayoutInflater.from(DoctorApplication.getDoctorContext())
						.inflate(R.layout.schedule_time, null);
				// Tag is the row's position among the slots added so far.
				view.setTag(headerLayout.getChildCount());
				((TextView) view.findViewById(R.id.tvScheduleTime))
						.setText(new StringBuilder().append(arragen.start_id).append("-").append(arragen.end_id).toString());
				view.findViewById(R.id.schedule_del).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delSchedule(arragen.id, view);
					}
				});
				LayoutParams params = null;
				TextView tvTime = (TextView) view.findViewById(R.id.tvScheduleTime);
				// Makes the label as wide as the screen.
				params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				tvTime.setLayoutParams(params);
				view.findViewById(R.id.tvScheduleTime).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Request code 601 opens PickTimeActivity to edit this arrangement,
							// passing its id as "index" and its start-end text; adding a slot uses
							// 600.
							startActivityForResult(new Intent(DoctorApplication.getDoctorContext(), PickTimeActivity.class)
									.putExtra("index", arragen.id)
									.putExtra("selDate", selDate)
									.putExtra(
											"time",
											new StringBuilder().append(arragen.start_id).append("-").append(arragen.end_id)
													.toString()), 601);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				headerLayout.addView(view);
			}
		}

		// Orders come from the local database, which getResponse fills from the server before
		// calling this.
		List<OrderedData> list = Utils.orderedDBManager.getOrderInfosWithTime(new String[] { dateTime });
		if (null == list || list.size() == 0) {
			orders.clear();
			adapter.notifyDataSetChanged();
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			orders.clear();
			orders.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.tvAddTime)
	private void addScheduleTime(View view) {
		try {
			Intent intent = new Intent(getActivity(), PickTimeActivity.class);
			intent.putExtra("selDate", selDate);
			startActivityForResult(intent, 600);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// On errcode "0" removes the row and drops the arrangement with arrange_id from scheduleModel,
	// so later updateUi calls do not draw it again.
	private void delSchedule(final String arrange_id, final View view) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0126");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("arrange_id", arrange_id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (null != response && response.optString("errcode").equals("0")) {
					headerLayout.removeView(view);
					Toast.makeText(DoctorApplication.getDoctorContext(), "删除成功", Toast.LENGTH_SHORT).show();
					for (int i = 0; i < scheduleModel.getArrange_data().size(); i++) {
						ArrangeData arragen = scheduleModel.getArrange_data().get(i);
						if (arragen != null) {
							if (arragen.id.equals(arrange_id)) {
								scheduleModel.getArrange_data().remove(arragen);
							}
						}
					}
				}
			}
		});
	}

	// arrange_date is a month as "yyyy-M". isFirst only decides whether the new pager gets
	// reSetAdapter.
	private void getResponse(final String arrange_date, final boolean isFirst) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0204");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("arrange_date", arrange_date);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any exception from parsing or updating is caught below and printed, leaving
					// the screen as it was.
					if (null != response && (response.getString("errcode").equals("0"))) {
						scheduleModel = new Gson().fromJson(response.toString(), ScheduleModel.class);
						boolean today = false;
						arranges.clear();
						for (ArrangeData arrangeData : scheduleModel.getArrange_data()) {
							// The empty header is shown when any arrangement's create_date equals
							// currentDate, and hidden otherwise.
							if (arrangeData.create_date.equals(currentDate)) {
								today = true;
							}
							arranges.add(arrangeData.create_date.replace("-0", "-"));
						}
						if (today) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
						// The pager is rebuilt on every load with today's date and the marked
						// days. Moving it to today's page plus index brings the requested month
						// into view.
						pagerAdapter = new CalendarPager(getActivity(), year, month, day, arranges);
						vp_calendar.setAdapter(pagerAdapter);
						vp_calendar.setCurrentItem(pagerAdapter.getTodayCurrent() + index);
						if (isFirst) {
							pagerAdapter.reSetAdapter();
						}
						// With no orders in the reply, every stored order is deleted; otherwise
						// the reply's orders are added and then batch-updated.
						if (null == scheduleModel.getOrdered_data() || scheduleModel.getOrdered_data().size() == 0) {
							Utils.orderedDBManager.deleteOrders(Utils.orderedDBManager.query());
						} else {
							Utils.orderedDBManager.add(scheduleModel.getOrdered_data());
							Utils.orderedDBManager.batchUpdate(scheduleModel.getOrdered_data());
						}
						// Redraws for the current selection now that the month's data is loaded.
						updateUi(selDate);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Handles calendar broadcasts: sets selDate from "dateString" even when that extra is missing,
	// refreshes the title and day, and then moves one month if "jump" asks for it.
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String dataText = intent.getStringExtra("dataText");
			String dateString = intent.getStringExtra("dateString");
			selDate = dateString;
			if (dataText != null) {
				setDataText(dataText);
			}
			if (dateString != null && !dateString.isEmpty()) {
				// Runs before any month jump, so it still uses the previously loaded
				// scheduleModel.
				updateUi(dateString);
			}
			// 1: previous month, 2: next month
			int jump = intent.getIntExtra("jump", 0);
			if (jump == 1) {
				index--;
				getResponse(indexMonth(), false);
			} else if (jump == 2) {
				index++;
				getResponse(indexMonth(), false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Cutting the day off selDate leaves "yyyy-M", so the selected month is reloaded after
			// any OK result, whether the request code was 600 or 601.
			getResponse(selDate.substring(0, selDate.lastIndexOf("-")), false);
		}
	}

	// Formats a number with a DecimalFormat pattern; format(TwoZero, 5) gives "05" and
	// format(ThirdZero, 5) gives "005".
	static class FormatUtils {
		public static final String TwoZero = "00";
		public static final String ThirdZero = "000";
		public static final String OneZero = "0";

		public static String format(String pattern, int num) {
			DecimalFormat format = new DecimalFormat(pattern);
			return format.format(num);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_left:
			pCallback.finishCallback();
			getActivity().onBackPressed();
			break;
		case R.id.cal_data:
			pCallback.finishCallback();
			getActivity().onBackPressed();
			break;
		case R.id.calendar_today:
			// Selects today and resets index to 0 before reloading today's month, so later drags
			// count from this month again.
			selDate = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
			pagerAdapter.reSetAdapter();
			showTime.setText(new StringBuilder().append(year).append("年").append(month).append("月").toString());
			index = 0;
			getResponse(new StringBuilder().append(year).append("-").append(month).toString(), false);
			break;
		case R.id.btn_left_back:
			try {
				pCallback.finishCallback();
				getActivity().onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
