/*
 * Tests of the doctor's work schedule: a month calendar in a ViewPager, the selected day's slots
 * in schedule_header, and the day's booked orders in lvSchedule. page finds the grid of the month
 * a given number of months from today once it is the settled page, and tap clicks a day cell and
 * waits for whichever month that click leaves shown. slot seeds a slot for doctor 1 before open,
 * so the month loaded by open already contains it. Slots are added and edited through
 * PickTimeActivity with setTime and confirm; confirm passes the result back by hand, because
 * Robolectric does not deliver activity results itself.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.adapters.CalendarAdapter;
import com.dorvivan.doctor.cloud.clinic.model.CalendarModel;
import com.dorvivan.doctor.cloud.clinic.ui.patient.Cloud;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PatientDetailFragment;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.WheelView;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
	static final LocalDate TODAY = LocalDate.now();
	/**
	 * The first day of next month; plusMonths rolls December over into January of the next year.
	 */
	static final LocalDate NEXT_FIRST = TODAY.withDayOfMonth(1).plusMonths(1);

	/** From the start to the work schedule, once its month has loaded. */
	static MainActivity open() {
		Activity main = Cloud.open("13800000001").getActivity();
		main.findViewById(R.id.my_work_table).performClick();
		Screens.waitFor(() -> main.findViewById(R.id.vp_calendar) != null);
		// The schedule counts as open only once today's month grid is laid out and settled.
		Screens.waitFor(() -> page(main, 0) != null);
		return (MainActivity) main;
	}

	/** The calendar page months away from today's, once the pager shows it. */
	static GridView page(Activity main, int months) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_calendar);
		// The pager keeps neighbour pages as children, so each one is checked.
		for (int i = 0; pager.getAdapter() != null && i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_calendar);
			// 42 cells are six weeks of seven days; a left edge equal to the pager's scrollX means
			// the page is the one in view, not an off-screen neighbour.
			if (((CalendarAdapter) grid.getAdapter()).currentjumpPage == months && grid.getChildCount() == 42
					&& pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return grid;
			}
		}
		return null;
	}

	/** Taps the day on the page months away from today's; a day of the next month pages on, and waits for it. */
	static void tap(Activity main, int months, LocalDate day) {
		GridView grid = page(main, months);
		CalendarModel[] days = ((CalendarAdapter) grid.getAdapter()).getCalendarBean();
		// Built without zero padding to match the calendar's own day keys, for example the fifth
		// of April is year-4-5.
		String wanted = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
		for (int i = 0; i < 42; i++) {
			if (days[i].getString().equals(wanted)) {
				PagerAdapter before = ((ViewPager) main.findViewById(R.id.vp_calendar)).getAdapter();
				grid.getChildAt(i).findViewById(R.id.tv_calander_text).performClick();
				// Cell 20 lies in the third row, which always falls inside the page's own month,
				// so a tapped cell of another month here is taken as a next-month day that pages
				// on to months + 1.
				int shown = days[i].month.equals(days[20].month) ? months : months + 1;
				// Paging replaces the pager's adapter, so the wait needs a new adapter instance as
				// well as the settled page; a same-month tap only needs the page.
				Screens.waitFor(() -> (shown == months || ((ViewPager) main.findViewById(R.id.vp_calendar)).getAdapter() != before)
						&& page(main, shown) != null);
				return;
			}
		}
		throw new AssertionError("no " + wanted);
	}

	/** Whether the day on the page months away from today's is marked as one with slots. */
	static boolean marked(Activity main, int months, LocalDate day) {
		GridView grid = page(main, months);
		CalendarModel[] days = ((CalendarAdapter) grid.getAdapter()).getCalendarBean();
		for (int i = 0; i < 42; i++) {
			if (days[i].getString().equals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth())) {
				// A day with slots has a background set on its marker view.
				return grid.getChildAt(i).findViewById(R.id.iv_grid_item_true).getBackground() != null;
			}
		}
		throw new AssertionError("no " + day);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String slots(Activity main) {
		return Screens.texts(main.findViewById(R.id.schedule_header));
	}

	/** A slot of doctor 1 that only the calling test touches. */
	static Map<String, Object> slot(LocalDate day, String start, String end) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("doctor_id", "1");
		row.put("create_date", day.toString());
		row.put("start_id", start);
		row.put("end_id", end);
		row.put("per_price", "60000");
		return Backend.insert("arrange", row);
	}

	/** Taps the time field, then turns the wheels to hour 8 + hours and minute 10 * tens. */
	static void setTime(Activity pick, int field, int hours, int tens) {
		// The tap selects which field the wheels set; for example hours 8 with tens 0 gives 16:00.
		pick.findViewById(field).performClick();
		((WheelView) pick.findViewById(R.id.wheelHour)).setCurrentItem(hours);
		((WheelView) pick.findViewById(R.id.wheelMins)).setCurrentItem(tens);
	}

	/** Confirms the picked time and hands the result back to the schedule. */
	static void confirm(MainActivity main, PickTimeActivity pick) {
		pick.findViewById(R.id.btnConfirm).performClick();
		Screens.waitFor(() -> pick.isFinishing());
		// Only the result code is passed back, with no result intent.
		shadowOf(main).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), null);
	}

	@Test
	public void theScheduleShowsADaysSlotsAndBookedOrders() {
		MainActivity main = open();
		assertEquals(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月", text(main, R.id.show_time));
		Screens.waitFor(() -> slots(main).contains("08:00-12:00"));
		String orders = Screens.texts(main.findViewById(R.id.lvSchedule));
		assertTrue(orders, orders.contains("刘洋\n08:00 - 08:20\n已完成"));
		LocalDate tomorrow = TODAY.plusDays(1);
		// Tomorrow may fall in next month, a case tap handles by paging on.
		tap(main, 0, tomorrow);
		Screens.waitFor(() -> slots(main).contains("09:00-11:00"));
		Screens.waitFor(() -> Screens.texts(main.findViewById(R.id.lvSchedule)).contains("陈丽\n10:00 - 10:40\n已支付"));
	}

	@Test
	public void aSlotIsAddedOnADayPickedFromTheNextMonth() {
		MainActivity main = open();
		tap(main, 0, NEXT_FIRST);
		assertEquals(NEXT_FIRST.getYear() + "年" + NEXT_FIRST.getMonthValue() + "月", text(main, R.id.show_time));
		main.findViewById(R.id.tvAddTime).performClick();
		PickTimeActivity pick = Screens.next(main, PickTimeActivity.class);
		// The picker shows the chosen day unpadded, so the first of the month ends in -1.
		assertEquals(NEXT_FIRST.getYear() + "-" + NEXT_FIRST.getMonthValue() + "-1", text(pick, R.id.presentTime));
		setTime(pick, R.id.pickStartTime, 8, 0);
		// Both wheels must be drawn before the end field is picked.
		Screens.waitFor(() -> Screens.inked(pick.findViewById(R.id.wheelHour)) && Screens.inked(pick.findViewById(R.id.wheelMins)));
		setTime(pick, R.id.pickEndTime, 9, 0);
		confirm(main, pick);
		// Start 8 + 8 is 16:00 and end 8 + 9 is 17:00, matching the slot text and the stored row.
		Screens.waitFor(() -> slots(main).contains("16:00-17:00"));
		assertTrue(Backend.where("arrange", "create_date", NEXT_FIRST.toString()).stream()
				.anyMatch(a -> "16:00".equals(a.get("start_id")) && "17:00".equals(a.get("end_id"))));
	}

	@Test
	public void aSwipeToTheNextMonthShowsItsTitleAndAddsOnItsFirstDay() {
		MainActivity main = open();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_calendar);
		PagerAdapter before = pager.getAdapter();
		long t = SystemClock.uptimeMillis();
		// Drags left from x 300 to x 20 in steps of 20 px at rising times, which swipes to the
		// next month.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		for (int x = 280; x >= 20; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 50, 0));
		// the host draws no frames: draw the calendar while time passes, so that the page settles
		Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		Screens.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			((View) pager.getParent()).draw(canvas);
			// A new adapter and page 1 in view show that the swipe finished and the next month has
			// loaded.
			return pager.getAdapter() != before && page(main, 1) != null;
		});
		assertEquals(NEXT_FIRST.getYear() + "年" + NEXT_FIRST.getMonthValue() + "月", text(main, R.id.show_time));
		main.findViewById(R.id.tvAddTime).performClick();
		PickTimeActivity pick = Screens.next(main, PickTimeActivity.class);
		assertEquals(NEXT_FIRST.getYear() + "-" + NEXT_FIRST.getMonthValue() + "-1", text(pick, R.id.presentTime));
	}

	@Test
	public void aSlotIsEdited() {
		// Seeded before open so that next month's load includes the slot.
		Map<String, Object> slot = slot(NEXT_FIRST, "18:30", "19:00");
		MainActivity main = open();
		tap(main, 0, NEXT_FIRST);
		Screens.waitFor(() -> slots(main).contains("18:30-19:00"));
		Cloud.find(main.findViewById(R.id.schedule_header), "18:30-19:00").performClick();
		PickTimeActivity pick = Screens.next(main, PickTimeActivity.class);
		pick.findViewById(R.id.pickStartTime).performClick();
		// Opening an existing slot fills its start time into the start field.
		assertEquals("18:30", text(pick, R.id.pickStartTime));
		// 8 + 12 makes the new end 20:00.
		setTime(pick, R.id.pickEndTime, 12, 0);
		confirm(main, pick);
		Screens.waitFor(() -> slots(main).contains("18:30-20:00"));
		// The same map now holds the edited end time.
		assertEquals("20:00", slot.get("end_id"));
	}

	@Test
	public void aSlotIsDeleted() {
		Map<String, Object> slot = slot(NEXT_FIRST, "12:00", "13:00");
		MainActivity main = open();
		tap(main, 0, NEXT_FIRST);
		Screens.waitFor(() -> slots(main).contains("12:00-13:00"));
		View time = Cloud.find(main.findViewById(R.id.schedule_header), "12:00-13:00");
		((View) time.getParent()).findViewById(R.id.schedule_del).performClick();
		Screens.waitFor(() -> !slots(main).contains("12:00-13:00"));
		assertNull(Backend.first("arrange", "id", slot.get("id")));
	}

	@Test
	public void aDeletedSlotsDayIsNoLongerMarkedWhenItsMonthLoadsAgain() {
		// The thirteenth day of next month; tap pages on to it, so it is read on page 1.
		LocalDate day = NEXT_FIRST.plusDays(12);
		slot(day, "07:00", "08:00");
		MainActivity main = open();
		tap(main, 0, NEXT_FIRST);
		// The first day of next month is always among page 0's trailing cells, since at most 6
		// leading and 31 month cells leave at least 5 of the 42 free.
		assertTrue(marked(main, 1, day));
		tap(main, 1, day);
		Screens.waitFor(() -> slots(main).contains("07:00-08:00"));
		View time = Cloud.find(main.findViewById(R.id.schedule_header), "07:00-08:00");
		((View) time.getParent()).findViewById(R.id.schedule_del).performClick();
		Screens.waitFor(() -> !slots(main).contains("07:00-08:00"));
		// 今天 loads today's month again, then a tap on the next month's first day loads that month
		PagerAdapter before = ((ViewPager) main.findViewById(R.id.vp_calendar)).getAdapter();
		// Today reloads the current month, after which the next month's marks are loaded afresh
		// instead of reused.
		main.findViewById(R.id.calendar_today).performClick();
		Screens.waitFor(() -> ((ViewPager) main.findViewById(R.id.vp_calendar)).getAdapter() != before && page(main, 0) != null);
		tap(main, 0, NEXT_FIRST);
		assertFalse(marked(main, 1, day));
	}

	@Test
	public void pagingPastDecemberGoesToJanuaryOfTheNextYear() {
		LocalDate january = LocalDate.of(TODAY.getYear() + 1, 1, 15);
		slot(january, "10:00", "11:00");
		MainActivity main = open();
		// Each pass taps the first day of the following month on page months, which pages on; in
		// October, for example, the passes run for 0, 1 and 2 and leave January on page 3, which
		// equals 13 minus 10.
		for (int months = 0; months <= 12 - TODAY.getMonthValue(); months++) {
			tap(main, months, TODAY.withDayOfMonth(1).plusMonths(months + 1));
		}
		assertEquals(january.getYear() + "年1月", text(main, R.id.show_time));
		tap(main, 13 - TODAY.getMonthValue(), january);
		Screens.waitFor(() -> slots(main).contains("10:00-11:00"));
	}

	@Test
	public void aSlotMustEndAfterItStarts() {
		MainActivity main = open();
		tap(main, 0, NEXT_FIRST);
		main.findViewById(R.id.tvAddTime).performClick();
		PickTimeActivity pick = Screens.next(main, PickTimeActivity.class);
		setTime(pick, R.id.pickStartTime, 10, 0);
		// A start of 18:00 with an end of 17:00 has to be refused.
		setTime(pick, R.id.pickEndTime, 9, 0);
		pick.findViewById(R.id.btnConfirm).performClick();
		assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
		// The picker stays open after the refusal.
		assertFalse(pick.isFinishing());
	}

	@Test
	public void aCaseFileLeftBeforeItsReplyArrivesClosesQuietly() {
		MainActivity main = open();
		Screens.waitFor(() -> Screens.texts(main.findViewById(R.id.lvSchedule)).contains("08:00 - 08:20"));
		View loading;
		// The reply to this command is held, so the case file is still loading when it is left.
		Runnable reply = Cloud.hold("0210");
		try {
			Cloud.clickRow((ListView) main.findViewById(R.id.lvSchedule), "08:00 - 08:20");
			Screens.waitFor(() -> Cloud.top(main) instanceof PatientDetailFragment);
			PatientDetailFragment file = (PatientDetailFragment) Cloud.top(main);
			loading = file.getView().findViewById(R.id.loading);
			// Back is pressed while the reply is still held.
			main.onBackPressed();
			// the host draws no frames: draw the screen while time passes, so that the case file slides away
			Screens.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Screens.draw(main.findViewById(R.id.container));
				return file.getActivity() == null;
			});
		} finally {
			// Released in finally so that the original command is restored for later tests even if
			// a step fails.
			reply.run();
		}
		// The late reply arrives after the case file has left; the condition is that the loading
		// view ends up gone and the schedule list is shown again.
		Screens.waitFor(() -> loading.getVisibility() == View.GONE);
		assertTrue(main.findViewById(R.id.lvSchedule).isShown());
	}

	@Test
	public void aBookedOrderOpensThePatientsCaseFileAndSendsTheStandardMessage() {
		MainActivity main = open();
		Screens.waitFor(() -> Screens.texts(main.findViewById(R.id.lvSchedule)).contains("08:00 - 08:20"));
		Cloud.clickRow((ListView) main.findViewById(R.id.lvSchedule), "08:00 - 08:20");
		Screens.waitFor(() -> Cloud.top(main) instanceof PatientDetailFragment);
		View file = Cloud.top(main).getView();
		// The loading view hides once the case file's data has arrived.
		Screens.waitFor(() -> !file.findViewById(R.id.loading).isShown());
		assertEquals("刘洋", ((TextView) file.findViewById(R.id.name)).getText().toString());
		assertEquals("性别：男", ((TextView) file.findViewById(R.id.sex)).getText().toString());
		assertEquals("年龄：45", ((TextView) file.findViewById(R.id.age)).getText().toString());
		LinearLayout cases = (LinearLayout) file.findViewById(R.id.disease_container);
		assertEquals(2, cases.getChildCount());
		assertEquals("2015-04-02 09:30", ((TextView) cases.getChildAt(0).findViewById(R.id.disease_time)).getText().toString());
		assertEquals(2, ((LinearLayout) cases.getChildAt(0).findViewById(R.id.pic_container)).getChildCount());
		assertEquals(TODAY + "  08:00", ((TextView) file.findViewById(R.id.tvVideoTime)).getText().toString());
		assertEquals("2015-04-22  20:45", ((TextView) file.findViewById(R.id.tvPicTime)).getText().toString());
		// The count before the click, so that exactly one new message row can be expected.
		int sent = Backend.where("standard_message", "uid", "201").size();
		file.findViewById(R.id.btn_send_msg1).performClick();
		Screens.waitFor(() -> Backend.where("standard_message", "uid", "201").size() == sent + 1);
		file.findViewById(R.id.btn_send_msg).performClick();
		// The chat intent carries the bare image name.
		assertEquals("pat201.jpg", shadowOf(main).getNextStartedActivity().getStringExtra("img"));
	}
}
