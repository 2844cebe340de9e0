/*
 * Gives the friend-screen tests their navigation: logging in and reaching the friend list from the
 * mine tab, finding the screen pushed on top, waiting for a list to fill, and reading or tapping
 * its rows. mine must run first in each test, because every other helper works on the MainActivity
 * it returns. rows walks each row's view tree to a flat text that tests match with contains and
 * indexOf. doctor builds a new doctor through Messages and fills in the profile fields that the
 * same-department and same-hospital lists depend on.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.message.Messages;
import com.dorvivan.yiyuntong.R;

import java.util.Map;

/** What the friend screens' tests share: my friends from the mine tab, the pushed screens, doctors they make. */
class Friends {
	/** Logs in from the start, opens the mine tab and taps "我的好友"; returns the main screen. */
	static MainActivity mine(String mobile) {
		MainActivity main = Screens.login(mobile, "123456");
		main.mTabHost.setCurrentTabByTag("mine");
		// Both the fragment and its view are awaited, because switching tabs can add the fragment
		// before its view exists, and the click below needs the view.
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("mine") != null
				&& main.getSupportFragmentManager().findFragmentByTag("mine").getView() != null);
		main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.tv_action_bar_friend)
				.performClick();
		// Waiting for MyFriendFragment here means callers only get the main screen once the friend
		// list is on top.
		top(main, MyFriendFragment.class);
		return main;
	}

	/** The view of the screen last pushed into the main screen's container, once it is this one. */
	static View top(MainActivity main, Class<? extends Fragment> type) {
		Fragment f = Messages.top(main, type);
		// f is fixed before the wait, so a screen pushed later is not picked up; only this
		// fragment's view is awaited.
		Screens.waitFor(() -> f.getView() != null);
		return f.getView();
	}

	/** The list of a pushed list screen, once its rows (or its empty text) show. */
	static ListView list(MainActivity main, Class<? extends Fragment> type) {
		View v = top(main, type);
		ListView list = (ListView) v.findViewById(R.id.listView);
		// Header rows are part of the adapter's count, so the list counts as filled only once
		// count exceeds the headers; for example, one header and one friend gives 2 > 1. An empty
		// list instead shows tv_no_result, which also ends the wait.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
				|| v.findViewById(R.id.tv_no_result).isShown());
		return list;
	}

	/** The texts of all the list's rows (not its header) as its adapter binds them, one a line. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The adapter puts header rows first, so the loop starts at the header count to skip them.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// Passing no convertView makes the adapter build a fresh row, so rows that are off
			// screen are read too.
			collect(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view ends the walk for its whole subtree, so texts inside a GONE or INVISIBLE
		// parent never appear.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views add no line, so a row reads, for example, "L\n李华\n加好友\n" with no blank
		// lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Taps the row of the list that shows the text (the row itself, or its view with this id). */
	static void tap(ListView list, String text, int id) {
		View row = Messages.row(list, text);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	/** A new approved doctor with password 123456 and a profile in this hospital and department. */
	static Map<String, Object> doctor(String name, String hospital, String department) {
		// Returns the same map Messages.newDoctor gave, with hospital, department, expertise and
		// both titles set on it.
		Map<String, Object> d = Messages.newDoctor(name);
		d.put("hos_name", hospital);
		d.put("dep_name", department);
		d.put("expertin", department + "常见病");
		d.put("clinic_name", "主治医师");
		d.put("level_name", "讲师");
		return d;
	}
}
