/*
 * Shared steps for the patient-area tests. open logs in and walks from the main screen to the
 * cloud clinic fragment, and top reads whichever fragment fills the main container. find searches
 * a view tree depth-first for a shown TextView with the given text, and clickRow uses it to click
 * the matching laid-out row of a list. hold swaps a backend command for one that waits on a latch;
 * the returned Runnable restores the command and releases any waiting reply, so callers run it in
 * a finally block.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Steps the patient-area tests share: from the start to the cloud clinic, and finding views. */
public class Cloud {
	/** Logs in as doctor 1 (or the given phone), opens the patients tab and its cloud clinic entry. */
	public static PatientCloudFragment open(String mobile) {
		// a tall screen, so that whole lists are laid out as a user scrolling them would see them
		RuntimeEnvironment.setQualifiers("+h1600dp");
		// Every test doctor uses the same password; only the mobile chooses the account.
		MainActivity main = Screens.login(mobile, "123456");
		main.mTabHost.setCurrentTabByTag("patient");
		// The tab's fragment is attached asynchronously, so it may not exist right after the tab
		// switch.
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("patient") != null);
		Fragment patients = main.getSupportFragmentManager().findFragmentByTag("patient");
		patients.getView().findViewById(R.id.wd_cloud).performClick();
		// Clicking the cloud entry replaces the fragment in the container, which top reads.
		Screens.waitFor(() -> top(main) instanceof PatientCloudFragment);
		PatientCloudFragment cloud = (PatientCloudFragment) top(main);
		// Either rows or the empty prompt counts as loaded, so doctors without receptions return
		// as well.
		Screens.waitFor(() -> ((ListView) cloud.getView().findViewById(R.id.stranger_listview)).getCount() > 0
				|| cloud.getView().findViewById(R.id.null_text_view).isShown());
		return cloud;
	}

	public static Fragment top(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The first view under v whose text is the given one (a shown view), or null. */
	public static View find(View v, String text) {
		// A hidden view ends the search of its whole subtree, so matching text inside a gone
		// layout is never returned.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Children are searched in order and depth-first; the first match wins.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Holds the server's replies to the command until the returned step runs, which also puts the command back. */
	public static Runnable hold(String cmd) {
		CountDownLatch latch = new CountDownLatch(1);
		// The original handler is kept so that the release step can put it back.
		Backend.Command command = Backend.commands.get(cmd);
		Backend.commands.put(cmd, p -> {
			try {
				// await returns after at most 15 seconds even if the step is never run, and the
				// saved command then answers anyway, so a missed release delays the reply but
				// never blocks forever.
				latch.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return command.run(p);
		});
		return () -> {
			// The command is restored before the count-down, so new calls go straight through
			// while the held reply is released.
			Backend.commands.put(cmd, command);
			latch.countDown();
		};
	}

	/** Clicks the row of the list that shows the text. */
	public static void clickRow(ListView list, String text) {
		// Only the laid-out children are searched, which is why open asks for a tall screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (find(row, text) != null) {
				list.performItemClick(row, list.getPositionForView(row), 0);
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + Screens.texts(list));
	}
}
