/*
 * Tests the system-message screen. Friend requests and notices written into Backend show as rows;
 * agreeing, refusing, swiping to delete, pulling to refresh and loading more each change both the
 * rows and the stored tables. open reaches the fragment from the message home, as a user would.
 * rows counts only the wrapped adapter, so header and footer views are left out. Each test writes
 * its doctors and notices before opening, since the list is loaded when the screen opens.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SysMsgFragmentTest {

	/** Logs in, opens the system messages from the message home and returns their list. */
	private static ListView open(String mobile) {
		MainActivity main = Messages.tab(mobile);
		Messages.tap(Messages.row((ListView) main.findViewById(R.id.xListView), "系统消息"));
		return (ListView) Messages.top(main, SysMsgFragment.class).getView().findViewById(R.id.sys_msg_listview);
	}

	private static int rows(ListView list) {
		// The list wraps its adapter to add header and footer views; the wrapped count is the
		// number of message rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Doctor "from" asks doctor "to" to be friends (what 0412 writes). */
	private static Map<String, Object> request(Map<String, Object> from, Map<String, Object> to) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("doctor_id", from.get("id"));
		r.put("friend_id", to.get("id"));
		r.put("cause", "同是心内科医生");
		// Status "0" marks a pending request; the tests expect "1" after agreeing and "2" after
		// refusing.
		r.put("status", "0");
		r.put("create_time", "2015-04-01 10:00:00");
		// The tests read status from the returned map after tapping, so they use it as the stored
		// row.
		return Backend.insert("friend_request", r);
	}

	/** A plain notice (msg_type "0") for the doctor, as the backend stores it. */
	private static Map<String, Object> notice(Object doctorId, String alert, String time) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("doctor_id", doctorId);
		m.put("msg_type", "0");
		m.put("msg_alert", alert);
		m.put("create_time", time);
		return Backend.insert("sysmsg", m);
	}

	private static boolean friends(Object a, Object b) {
		for (Map<String, Object> f : Backend.where("friend", "doctor_id", a)) {
			// friend_id is compared as a string, so an id passed as a number or a string matches
			// the same way.
			if (String.valueOf(b).equals(f.get("friend_id"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void agreeingAFriendRequestMakesAFriendAndDeletesTheMessage() {
		Map<String, Object> me = Messages.newDoctor("林立");
		Map<String, Object> asker = Messages.newDoctor("高远");
		Map<String, Object> r = request(asker, me);
		ListView list = open((String) me.get("mobile"));
		Screens.waitFor(() -> Screens.texts(list).contains("高远申请添加您为好友：同是心内科医生"));

		Messages.tap(Messages.row(list, "高远").findViewById(R.id.sysMsgFragment_agreeBtn));
		// Both the row's removal and the new friendship are waited on, because the screen may
		// update before the backend call finishes or the other way round.
		Screens.waitFor(() -> rows(list) == 0 && friends(me.get("id"), asker.get("id")));
		// Agreeing has to link the two doctors in both directions.
		assertTrue(friends(asker.get("id"), me.get("id")));
		assertEquals("1", r.get("status"));
		// The answered request leaves exactly one record in sysmsg_deleted for this doctor.
		assertEquals(1, Backend.where("sysmsg_deleted", "doctor_id", me.get("id")).size());
	}

	@Test
	public void refusingAFriendRequestMakesNoFriend() {
		Map<String, Object> me = Messages.newDoctor("马兰");
		Map<String, Object> asker = Messages.newDoctor("何平");
		Map<String, Object> r = request(asker, me);
		// The notice is dated before the request, so it is row 1 and the request row 0.
		notice(me.get("id"), "排班已更新", "2015-03-01 08:00:00");
		ListView list = open((String) me.get("mobile"));
		Screens.waitFor(() -> rows(list) == 2);
		// The notice, bound into the request's row view as the list reuses it, has no 同意/拒绝.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View recycled = rows.getView(1, rows.getView(0, null, list), list);
		assertEquals(View.GONE, recycled.findViewById(R.id.sysMsgFragment_optionLayout).getVisibility());

		Messages.tap(Messages.row(list, "何平").findViewById(R.id.sysMsgFragment_refuseBtn));
		// One row, the notice, remains once the request is refused and its status is "2".
		Screens.waitFor(() -> rows(list) == 1 && "2".equals(r.get("status")));
		assertFalse(friends(me.get("id"), asker.get("id")));
	}

	@Test
	public void aSwipedMessageIsDeleted() {
		Backend.start();
		Map<String, Object> m = notice("1", "门诊排班已更新", "2099-01-01 08:00:00");
		ListView list = open("13800000001");
		Screens.waitFor(() -> Screens.texts(list).contains("门诊排班已更新"));

		View row = Messages.row(list, "门诊排班已更新");
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 300 to x 100 within 100 ms, sent to the row itself, opens its
		// delete button.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 20, 0));
		Messages.tap(row.findViewById(R.id.sysMsgFragment_del));
		Screens.waitFor(() -> !Screens.texts(list).contains("门诊排班已更新"));
		// Deleting removes the notice from the sysmsg table, not just from the list.
		assertNull(Backend.first("sysmsg", "id", m.get("id")));
	}

	/** A pull after the messages went elsewhere (answered or deleted on another phone) empties the list. */
	@Test
	public void aPullAfterTheMessagesWentElsewhereEmptiesTheList() {
		Map<String, Object> me = Messages.newDoctor("石磊");
		Map<String, Object> m = notice(me.get("id"), "出诊时间已调整", "2015-06-01 08:00:00");
		ListView list = open((String) me.get("mobile"));
		Screens.waitFor(() -> Screens.texts(list).contains("出诊时间已调整"));

		// The row is removed from the table directly, so only the next load can find it gone.
		Backend.table("sysmsg").remove(m);
		Screens.pull(list);
		// The empty view sits beside the list in its parent, not inside the list.
		View empty = ((View) list.getParent()).findViewById(R.id.null_systemmessage);
		Screens.waitFor(() -> empty.isShown());
		String screen = Screens.texts(list);
		assertFalse(screen, screen.contains("出诊时间已调整"));
	}

	/** 0246 pages by ten: "查看更多" appends the next page, a pull reloads the first page alone. */
	@Test
	public void loadMoreAppendsTheNextPageAndAPullReloadsTheFirst() {
		Map<String, Object> me = Messages.newDoctor("白云");
		// Twelve notices, dated the 10th to the 21st, make one full page of ten plus two more.
		for (int i = 10; i < 22; i++) {
			notice(me.get("id"), "通知" + i, "2015-05-" + i + " 08:00:00");
		}
		ListView list = open((String) me.get("mobile"));
		Screens.waitFor(() -> rows(list) == 10);

		Messages.tap(Messages.row(list, "查看更多"));
		// The looper advances three seconds so any delayed work behind the button has run before
		// the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Screens.waitFor(() -> rows(list) == 12);
		// The oldest notice appears only on the second page, with its stored time.
		assertTrue(Screens.texts(Messages.row(list, "通知10")).contains("2015-05-10 08:00:00"));

		Screens.pull(list);
		Screens.waitFor(() -> rows(list) == 10);
		// After a pull, only the first page is shown again and the newest notice is on it.
		assertTrue(Screens.texts(Messages.row(list, "通知21")).contains("通知21"));
	}
}
