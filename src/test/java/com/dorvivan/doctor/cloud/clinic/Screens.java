/*
 * Test helpers that drive the app through Robolectric: they start Backend, launch the manifest's
 * launcher activity, type, click and follow started activities. Other helpers then read what a
 * screen shows as text or as pixels, and perform pull-to-refresh and load-more gestures on lists.
 * The main looper runs only when these helpers idle it, so any step that waits for a reply goes
 * through waitFor, later or idleFor.
 */
package com.dorvivan.doctor.cloud.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.ui.login.LoginActivity;
import com.dorvivan.yiyuntong.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Drives the app as a user would under Robolectric, against the backend stand-in. */
public class Screens {
	/** Runs the main looper until the condition holds: replies arrive on it from loopj's threads. */
	public static void waitFor(BooleanSupplier done) {
		// A 15 s wall-clock limit, after which the test fails instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs every task that is due on the main looper before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Short pause so background threads get time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The start: the backend stand-in, then the activity that the manifest names as the launcher. */
	public static LoginActivity start() {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launcher really is LoginActivity before building it.
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	/** Waits for the activity that the screen starts, checks its class and brings it up. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// The next activity is recorded only once the screen acts on its reply, so this polls for
		// it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Taking the intent removes it, so a later call sees the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in from the start as the doctor with this phone and password; returns the main screen. */
	public static MainActivity login(String mobile, String password) {
		LoginActivity login = start();
		type(login, R.id.etAccount, mobile);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = next(login, MainActivity.class);
		// Returns only after the login screen has finished as well.
		waitFor(() -> login.isFinishing());
		return main;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The texts a user sees under the view, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
		// skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field gives its hint instead, as a user would see it.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				sb.append(s).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the view into a bitmap of its size. */
	public static Bitmap draw(View v) {
		// At least 1 by 1, because a bitmap cannot be created with size 0; a view not yet laid out
		// gives a blank pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether the view, drawn, shows dark pixels such as its text's (light lines and backgrounds aren't). */
	public static boolean inked(View v) {
		Bitmap bitmap = draw(v);
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int p : pixels) {
			// Alpha above 128 with red below 128 counts; e.g. 0xFF666666 (red 102) is ink and
			// 0xFFCCCCCC (red 204) is not.
			if (Color.alpha(p) > 128 && Color.red(p) < 128) {
				return true;
			}
		}
		return false;
	}

	/** Draws the view into a PNG file. */
	public static void picture(View v, File file) throws IOException {
		Bitmap bitmap = draw(v);
		// Creates missing folders so the PNG can be written anywhere under a fresh directory.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Scrolls the list to its top, pulls it down past its header and lets go, then lets the screen's 3 s delay pass. */
	public static void pull(ListView list) {
		assertTrue(list.isShown());
		// Puts position 0 at the top, which is what XListView requires before the header will
		// grow.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(list);
		later();
	}

	/** The gesture alone: drags the list down past its header and lets go. */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Nine 50 px moves, each adding (int)(50 / 1.8) = 27 px to an XListView header, 243 px in
		// all, above its 60 dp threshold at densities up to 4.
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The release is what starts the refresh once the header is past its threshold.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** Swipes the list up to its end and lets it settle (which loads more), then lets the screen's 3 s delay pass. */
	public static void more(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// A move from 400 to 100 records the upward direction that XListView checks when scrolling
		// comes to rest.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		// Jumps to the last row so the last visible position reaches the end of the list.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		later();
	}

	/** Lets the 3 s that the lists wait before they ask the server pass. */
	public static void later() {
		// 100 ms beyond 3 s, so that tasks posted for exactly 3 s have also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
	}
}
