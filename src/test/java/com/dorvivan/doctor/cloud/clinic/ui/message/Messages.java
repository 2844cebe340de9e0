/*
 * Helpers the message tests share: they log a seeded user in and open the messages tab, wait for a
 * fragment or scroll a list to a row, send touches and lifecycle steps through the Robolectric
 * main looper, and write doctors and chat messages into Backend. Each UI helper idles the main
 * looper after acting, so work the app posted has run before the caller asserts. The record
 * helpers call Backend.start() first, so they can run before any screen is opened. A test that
 * logs in as a new doctor must call newDoctor before tab, because tab needs the mobile that
 * newDoctor derives.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/** What the message area's tests share: the messages tab, touches, and records they make. */
public class Messages {
	/** Logs in from the start and opens the messages tab. */
	public static MainActivity tab(String mobile) {
		MainActivity main = Screens.login(mobile, "123456");
		main.mTabHost.setCurrentTabByTag("msg");
		// The tab's fragment is looked up by the same tag, so returning only once it exists lets
		// callers find its views.
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("msg") != null);
		return main;
	}

	/** The fragment last pushed into the main screen's container. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T top(MainActivity main, Class<T> type) {
		// The wait is on the type, not on any fragment, because the previous screen stays in the
		// container until the replace runs; it also makes the unchecked cast below hold.
		Screens.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Scrolls the list to the first row whose screen shows the text, and returns that row. */
	public static View row(ListView list, String text) {
		for (int p = 0; p < list.getCount(); p++) {
			// Selecting each position makes the list lay that row out; idling lets the layout
			// finish before the child is read.
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
			// The child index is the position minus the first visible one, e.g. position 12 with 9
			// first visible is child 3; null means the row is not attached, and the loop goes on.
			View v = list.getChildAt(p - list.getFirstVisiblePosition());
			if (v != null && Screens.texts(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A finger's tap on the view: down and up at its middle, through the window. */
	public static void tap(View v) {
		touch(v, 50);
	}

	/** A finger held on the view for a second. */
	public static void longPress(View v) {
		touch(v, 1000);
	}

	/**
	 * The events go to the root view at the view's centre in window coordinates, so parents see
	 * them and can intercept, as with a real finger.
	 */
	private static void touch(View v, long held) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// E.g. a view at left 100 with width 200 is touched at x = 100 + 100 = 200.
		float x = xy[0] + v.getWidth() / 2f;
		float y = xy[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper advances by the hold between down and up: 1000 ms passes the long-press
		// timeout, 50 ms stays below it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
		// The clock has moved during the hold, so the up event takes a fresh time.
		t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// The extra 500 ms lets clicks and other work posted after the up event run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The user leaves the screen (another one covers it) and comes back to it. */
	public static void leaveAndReturn(Activity a) {
		// The steps run in the order the system uses for a covered and uncovered activity, idling
		// after each so the work of one step runs before the next.
		for (String step : new String[] { "onPause", "onStop", "onRestart", "onStart", "onResume" }) {
			ReflectionHelpers.callInstanceMethod(a, step);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A new approved doctor with password 123456 (no patients, friends or messages yet). */
	public static Map<String, Object> newDoctor(String name) {
		Backend.start();
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("doctor_name", name);
		d.put("check_flag", "1");
		d.put("img", "docnew.jpg");
		d.put("password", "123456");
		Backend.insert("doctor", d);
		// The mobile comes from the id that insert put into the map: "137" plus the id padded to
		// eight digits, e.g. id "42" gives 13700000042.
		d.put("mobile", String.format("137%08d", Integer.parseInt((String) d.get("id"))));
		return d;
	}

	/** A chat message that someone sends to the doctor through the backend: it arrives at the next login. */
	public static void send(String from, String fromName, String to, String toName, String text, String relation) {
		Backend.start();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("from", from);
		m.put("to", to);
		m.put("chat_type", "1");
		m.put("type", "txt");
		m.put("text", text);
		// The time is the current local time, so the message is newer than the seeded ones.
		m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.put("senderName", fromName);
		m.put("senderHeadImg", "pat.jpg");
		m.put("receiverName", toName);
		m.put("receiverHeadImg", "doc1.jpg");
		m.put("messageRelation", relation);
		Backend.insert("chat_message", m);
	}
}
