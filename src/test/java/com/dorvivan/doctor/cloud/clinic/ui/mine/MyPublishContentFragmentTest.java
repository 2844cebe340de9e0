/*
 * Checks the three tabs of the publish screen for a logged-in doctor: own posts, alliance posts
 * and published activities. tab() and list() open the screen, wait until the child fragment of the
 * asked type exists and has a view, and return its ListView. rows() unwraps the header adapter so
 * that counts and items cover data rows only, and ids() works out from the Backend tables which
 * ids a list should show. The tests compare the listed ids with those sets, open the first row,
 * and exercise pull-to-refresh, load-more and a page rebuilt after switching tabs.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.DynamicWebView;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.DynamicDetail0;
import com.dorvivan.doctor.cloud.clinic.ui.message.Messages;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import backend.Backend;

/** Y11: 我的发布 — my own posts and the activities I published (passed), each once, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class MyPublishContentFragmentTest {
	/** Logs in as doctor 1, opens 我的发布, clicks the given tab and returns the list of the page of that type. */
	static ListView tab(int tabId, Class<? extends Fragment> type) {
		MyPublishContentFragment publish = Mine.open(Mine.tab("13800000001", "123456"), R.id.tv_action_bar_publish,
				MyPublishContentFragment.class);
		publish.getView().findViewById(tabId).performClick();
		// The page fragment is attached after the click and gets its view later, so both must
		// exist before findViewById can run.
		Screens.waitFor(() -> page(publish, type) != null && page(publish, type).getView() != null);
		ListView list = (ListView) page(publish, type).getView().findViewById(R.id.xListView);
		// Waits for at least one data row so callers can safely read item 0.
		Screens.waitFor(() -> rows(list).getCount() > 0);
		return list;
	}

	static Fragment page(Fragment publish, Class<? extends Fragment> type) {
		// Returns the first attached child of the given type, or null while none is attached; the
		// waits above poll this until it appears.
		for (Fragment f : publish.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	static ListAdapter rows(ListView list) {
		// The list carries header or footer views, so its adapter is a HeaderViewListAdapter; any
		// other adapter would make this cast throw.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The ids of the stand-in's rows of a table that match, as strings. */
	static Set<String> ids(String table, String field, String value, String field2, String value2) {
		Set<String> ids = new HashSet<String>();
		for (Map<String, Object> r : Backend.table(table)) {
			// Values are compared as strings, so a numeric 1 and the text "1" both match; a
			// missing field becomes "null" and therefore never matches an empty-string filter.
			if (value.equals(String.valueOf(r.get(field))) && value2.equals(String.valueOf(r.get(field2)))) {
				ids.add(String.valueOf(r.get("id")));
			}
		}
		return ids;
	}

	@Test
	public void myPostsAreListedOnceAndOpenWithTheirAuthor() {
		ListView list = tab(R.id.tab_own_dynamic, PersonDynamic.class);
		// Own posts are doctor 1's rows whose union_id is empty.
		Set<String> mine = ids("dynamic", "doctor_id", "1", "union_id", "");
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			String id = ((DynamicModel.Data) rows(list).getItem(i)).id;
			// Every shown id must belong to doctor 1's own posts and appear only once; the id is
			// the assert message, so a failure names the row.
			assertTrue(id, mine.contains(id) && shown.add(id));
		}
		// Only the first page is loaded, which holds at most 10 rows: with 14 own posts 10 are
		// expected, with 3 posts 3.
		assertEquals(Math.min(10, mine.size()), shown.size());
		DynamicModel.Data first = (DynamicModel.Data) rows(list).getItem(0);
		// Position 1 is the first data row because a header view takes position 0, which is why it
		// matches item 0 of rows().
		list.performItemClick(null, 1, 1);
		DynamicDetail0 detail = Screens.next((Activity) list.getContext(), DynamicDetail0.class);
		assertTrue(((TextView) detail.findViewById(R.id.dynamicDetail0_userName)).getText().toString().startsWith("张明"));
		assertEquals(first.content, ((TextView) detail.findViewById(R.id.dynamicDetail0_content)).getText().toString());
	}

	@Test
	public void allianceActivitiesAreListedOnceAndOpenTheirPage() {
		Backend.start();
		Map<String, Object> other = new LinkedHashMap<String, Object>();
		// A passed activity by doctor 4 must stay out of doctor 1's list, so the expected set
		// filters on both status and doctor_id.
		other.put("union_id", "301");
		other.put("doctor_id", "4");
		other.put("title", "李华的义诊");
		other.put("status", "1");
		other.put("create_time", "2015-03-02 09:00:00");
		Backend.insert("activity", other);
		ListView list = tab(R.id.tab_alliance_act, AllianceActivityFragment.class);
		Set<String> mine = ids("activity", "status", "1", "doctor_id", "1");
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			String id = ((Map<?, ?>) rows(list).getItem(i)).get("id").toString();
			assertTrue(id, mine.contains(id) && shown.add(id));
		}
		assertEquals(Math.min(10, mine.size()), shown.size());
		String id = ((Map<?, ?>) rows(list).getItem(0)).get("id").toString();
		list.performItemClick(null, 1, 1);
		DynamicWebView web = Screens.next((Activity) list.getContext(), DynamicWebView.class);
		// The detail page's URL is ACTIVE_DETAIL with the row's id appended.
		assertEquals(Contants.ACTIVE_DETAIL + id,
				shadowOf((WebView) web.findViewById(R.id.wv_dynamic_detail)).getLastLoadedUrl());
	}

	/** The list of the page of this type once the page shows its view. */
	static ListView list(Fragment publish, Class<? extends Fragment> type) {
		Screens.waitFor(() -> page(publish, type) != null && page(publish, type).getView() != null);
		return (ListView) page(publish, type).getView().findViewById(R.id.xListView);
	}

	@Test
	public void aPullReloadsEachListAndAPageBuiltAgainStartsAtItsFirstRows() {
		// A fresh doctor gives exact counts: one own post, one alliance post and twelve
		// activities.
		Map<String, Object> me = Messages.newDoctor("秦川");
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("doctor_id", me.get("id"));
		post.put("union_id", "");
		post.put("title", "");
		post.put("content", "个人动态");
		post.put("img", "");
		post.put("status", "1");
		post.put("create_time", "2015-03-01 09:00:00");
		// The alliance post copies the own post and changes only union_id and content, so the two
		// lists differ by those fields alone.
		Map<String, Object> news = new LinkedHashMap<String, Object>(post);
		news.put("union_id", "301");
		news.put("content", "医盟动态");
		Backend.insert("dynamic", post);
		Backend.insert("dynamic", news);
		// i from 10 to 21 gives twelve activities titled 义诊10 to 义诊21 with rising create times, so
		// 义诊21 is the newest.
		for (int i = 10; i < 22; i++) {
			Map<String, Object> act = new LinkedHashMap<String, Object>();
			act.put("union_id", "301");
			act.put("doctor_id", me.get("id"));
			act.put("title", "义诊" + i);
			act.put("status", "1");
			act.put("create_time", "2015-03-" + i + " 09:00:00");
			Backend.insert("activity", act);
		}
		MyPublishContentFragment publish = Mine.open(Mine.tab((String) me.get("mobile"), "123456"), R.id.tv_action_bar_publish,
				MyPublishContentFragment.class);
		ListView own = list(publish, PersonDynamic.class);
		Screens.waitFor(() -> rows(own).getCount() == 1);
		Screens.pull(own);
		// A pull must replace the rows rather than append them, so the count stays at 1.
		Screens.waitFor(() -> rows(own).getCount() == 1);
		assertEquals("个人动态", ((DynamicModel.Data) rows(own).getItem(0)).content);

		publish.getView().findViewById(R.id.tab_alliance_dynamic).performClick();
		ListView alliance = list(publish, AllianceDynamic.class);
		Screens.waitFor(() -> rows(alliance).getCount() == 1);
		Screens.pull(alliance);
		Screens.waitFor(() -> rows(alliance).getCount() == 1);
		assertEquals("医盟动态", ((Map<?, ?>) rows(alliance).getItem(0)).get("content"));

		publish.getView().findViewById(R.id.tab_alliance_act).performClick();
		ListView acts = list(publish, AllianceActivityFragment.class);
		Screens.waitFor(() -> rows(acts).getCount() == 10);
		Screens.more(acts);
		// The first page shows 10 of the 12 activities; loading more adds the last 2.
		Screens.waitFor(() -> rows(acts).getCount() == 12);
		Screens.pull(acts);
		// After a pull the list holds only the first page of 10 again, and the next load-more
		// reaching 12 shows the page counter went back to the start.
		Screens.waitFor(() -> rows(acts).getCount() == 10);
		Screens.more(acts);
		Screens.waitFor(() -> rows(acts).getCount() == 12);

		publish.getView().findViewById(R.id.tab_own_dynamic).performClick();
		// Switching tabs must destroy the activities page's view, so coming back builds the page
		// anew.
		Screens.waitFor(() -> page(publish, AllianceActivityFragment.class).getView() == null);
		publish.getView().findViewById(R.id.tab_alliance_act).performClick();
		ListView again = list(publish, AllianceActivityFragment.class);
		Screens.waitFor(() -> rows(again).getCount() == 10);
		// A rebuilt page starts at its first rows, newest first, so the top row is 义诊21.
		assertEquals("义诊21", ((Map<?, ?>) rows(again).getItem(0)).get("title"));
	}
}
