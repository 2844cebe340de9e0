/*
 * Gives the mine-tab tests their shared steps. Screens are reached by login, tab switch and click,
 * and each waits until the new fragment and its view exist. Looper time is moved forward for
 * timers, a real-time pause lets late replies land, and the main screen can be paused and resumed
 * as when a picker closes. Doctor rows are read from Backend. MediaStore is a content provider
 * registered under the "media" authority: a camera request calls it with a file path, and it
 * records that path in a static field so the test can write the photo there before delivering the
 * result.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** What the mine tab's tests share: the tab, the pushed screens, time passing, the stand-in's doctor. */
public class Mine {
	/** Logs in and opens the mine tab; returns it once its 0225 reply shows the name. */
	static PersonalFragment tab(String mobile, String password) {
		MainActivity main = Screens.login(mobile, password);
		main.mTabHost.setCurrentTabByTag("mine");
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("mine") != null);
		PersonalFragment mine = (PersonalFragment) main.getSupportFragmentManager().findFragmentByTag("mine");
		// A non-empty name is the sign that the profile reply has arrived and been shown; the view
		// alone appears before that.
		Screens.waitFor(() -> mine.getView() != null && text(mine, R.id.name).length() > 0);
		return mine;
	}

	static MainActivity main(Fragment f) {
		return (MainActivity) f.getActivity();
	}

	/** Clicks a view of the fragment and returns the screen it pushes into the container. */
	static <T extends Fragment> T open(Fragment from, int id, Class<T> type) {
		MainActivity main = main(from);
		from.getView().findViewById(id).performClick();
		// Both the type and the view are checked, because right after the click the container can
		// still hold the previous screen, or the new one before its view is made.
		Screens.waitFor(() -> type.isInstance(top(main)) && top(main).getView() != null);
		return type.cast(top(main));
	}

	/** The profile's right button, the settings. */
	static SettingFragment settings(PersonalFragment mine) {
		return open(mine, R.id.tvActionBarRight, SettingFragment.class);
	}

	static Fragment top(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static void type(Fragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	static Drawable picture(Fragment f, int id) {
		return ((ImageView) f.getView().findViewById(id)).getDrawable();
	}

	/** Lets the given time pass on the main looper (timers, layout passes). */
	static void pass(long ms) {
		// idleFor moves the looper's clock forward and runs the tasks that fall due, so no real
		// time passes; for example, pass(2100) runs a task posted with a 2000 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits a while in real time, handling what arrives, for requests that should change nothing. */
	static void settle() {
		// The 800 ms are real time; waitFor keeps handling arriving work until then, so replies
		// that come late are applied before the caller reads Backend.
		long end = System.currentTimeMillis() + 800;
		Screens.waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The main screen comes back to the front, as when a picker it started closes. */
	static void backTo(MainActivity main) {
		// Pausing and then resuming gives the main screen the callbacks it would get when an
		// activity it started finishes.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Map<String, Object> doctor(String id) {
		return Backend.first("doctor", "id", id);
	}

	/**
	 * The device's media store, as far as a camera request for a file needs it: on API levels
	 * before 30 the platform registers the file there and hands the camera a content uri for it.
	 */
	public static class MediaStore extends ContentProvider {
		/** The last file registered, where the camera writes the photo. */
		public static File file;

		public static void install() {
			// Registered under the "media" authority, which the camera request goes through on
			// those API levels.
			Robolectric.setupContentProvider(MediaStore.class, "media");
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The arg of the call is taken as the target file's path.
			file = new File(arg);
			Bundle out = new Bundle();
			// The uri ends in the hash of the file's name, so one name always maps to the same
			// uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + file.getName().hashCode()));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports image/jpeg, whatever it points at.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
