/*
 * Shared steps for the Robolectric alliance tests. They open the alliance tab after logging in,
 * find pager pages and pushed fragments by tag or container, read list rows as text joined by
 * newlines, and seed or query the backend's doctor and alliance_member tables. Each lookup waits
 * through Screens.waitFor before it reads, so callers get fragments that already exist. Row
 * positions count the XListView header as position 0, so data rows run from 1 to rows(list).
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/** Steps the alliance tests share: the tab, its pages, the pushed screens, list rows, pulls. */
class Alliances {
	/** Logs in and opens the alliances tab. */
	static MainActivity open(String mobile) {
		// Logs in with the password every seeded doctor shares. The wait below is needed because
		// the alliance fragment may not be added yet right after the tab switch, and an immediate
		// lookup could return null.
		MainActivity main = Screens.login(mobile, "123456");
		main.mTabHost.setCurrentTabByTag("alliance");
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("alliance") != null);
		return main;
	}

	/** The child fragment that a FragmentPagerAdapter shows at this position of the pager. */
	static Fragment page(Fragment host, int pagerId, int position) {
		// FragmentPagerAdapter tags each child "android:switcher:<pagerId>:<position>", so the tag
		// is rebuilt here. Pager id X at position 1 gives "android:switcher:X:1". The fragment is
		// looked up once inside the wait and once more to return it.
		Screens.waitFor(() -> host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position) != null);
		return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	/** The list of an alliance tab page: 0 all, 1 mine. */
	static ListView list(MainActivity main, int tab) {
		Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("alliance");
		return (ListView) page(tabs, R.id.alliance_viewPager, tab).getView().findViewById(R.id.xListView);
	}

	/** Waits for the screen of this type on top of MainActivity's container. */
	static <T extends Fragment> T top(MainActivity main, Class<T> type) {
		// Waits until the type matches and the view is created, so a fragment that is added but
		// has not run onCreateView is not returned. While another fragment is on top, the wait
		// keeps going.
		Screens.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))
				&& main.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
		return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	/** The data rows of an XListView (its adapter holds a header and a footer). */
	static int rows(ListView list) {
		// Subtracts the header and footer that the XListView adds. An adapter count of 5 gives 3
		// rows. A null adapter gives 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/** The texts of the row at this list position, as its adapter binds them. */
	static String row(ListView list, int position) {
		// Binds a new row view with no convertView, so the text reflects what the adapter binds
		// now rather than what is on screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The position of the first row whose texts contain the text, or -1. */
	static int find(ListView list, String text) {
		// Starts at 1 to skip the header at position 0 and ends at the last data row: with 3 rows,
		// positions 1 to 3 are searched. The match is a substring match, so a text that appears
		// inside another row's text also matches.
		for (int i = 1; i <= rows(list); i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the first row that shows the text. */
	static void click(ListView list, String text) {
		int position = find(list, text);
		// A missing row fails the test here, so the header is never clicked by way of -1.
		assertTrue("no row shows " + text, position > 0);
		// The position is passed as the id too, and the clicked view is a newly bound one, not the
		// child on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The texts of the visible (not GONE) text views under the view, one a line, empty ones left out. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Only GONE is checked, so INVISIBLE views and their children still add their texts, while
		// a GONE view drops its whole subtree.
		if (v.getVisibility() == View.GONE) {
			return;
		}
		// Empty texts are skipped so that blank labels add no empty lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		// Children are walked depth first in child order, so texts come out in layout order.
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** A new approved doctor with a profile, password 123456; returns the record. */
	static Map<String, Object> doctor(String name) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		// Builds an 11-digit mobile number: "139" followed by 10000000 plus the new id. Id 42
		// gives 13910000042. Integer.parseInt needs newId to return digits, and ids below 90000000
		// keep the suffix at 8 digits.
		d.put("mobile", "139" + (10000000 + Integer.parseInt(Backend.newId())));
		d.put("password", "123456");
		d.put("doctor_name", name);
		d.put("check_flag", "1");
		d.put("img", "");
		d.put("info", "");
		d.put("hos_name", "北京协和医院");
		d.put("dep_name", "心内科");
		d.put("clinic_name", "主治医师");
		// Returns what Backend.insert returns; callers read "id" and "mobile" from it.
		return Backend.insert("doctor", d);
	}

	/** The number of members (status "1") of the alliance in the stand-in. */
	static int members(String unionId) {
		int n = 0;
		for (Map<String, Object> m : Backend.where("alliance_member", "union_id", unionId)) {
			// Only status "1" counts, so applicants with any other status are left out.
			if ("1".equals(m.get("status"))) {
				n++;
			}
		}
		return n;
	}

	/** The doctor's record in the alliance in the stand-in (member or applicant), or null. */
	static Map<String, Object> membership(String unionId, Object doctorId) {
		for (Map<String, Object> m : Backend.where("alliance_member", "union_id", unionId)) {
			// Both sides are compared as strings because callers pass ids either as String
			// literals such as "4" or as the Object read from a record.
			if (String.valueOf(doctorId).equals(String.valueOf(m.get("doctor_id")))) {
				return m;
			}
		}
		return null;
	}
}
