/*
 * Checks the dynamics feed: its order and paging, pull-to-refresh, items that come without like or
 * reply lists, opening items of different kinds, and the shortcuts shown to a doctor whose feed is
 * empty. Most tests start from Feed.open for doctor 13800000001 and work with Feed's item indexes,
 * which leave out the header. One test swaps a backend command for a wrapper and restores it in
 * finally, so that later tests see the normal feed.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel.Data;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceDetailFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyFriendFragment;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PaientDeatilActivity;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/** D1: the feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Test
	public void theFeedShowsItemsNewestFirstAndLoadsTheNextPage() {
		HomeFragment home = Feed.open("13800000001");
		// The first page holds ten items.
		assertEquals(10, Feed.size(home));
		Feed.loadMore(home);
		for (int i = 1; i < Feed.size(home); i++) {
			// create_time values are compared as strings, which sorts them by time only while they
			// all share one fixed-width format.
			assertTrue(Feed.item(home, i - 1).create_time.compareTo(Feed.item(home, i).create_time) >= 0);
			// Every loaded item must have a favour list.
			assertNotNull(Feed.item(home, i).favour);
		}
		String row = Screens.texts(Feed.row(home, Feed.indexOf(home, "502")));
		assertTrue(row.contains("李华 | 北京协和医院 | 心内科") && row.contains("分享一次房颤射频消融") && row.contains("2015-03-16"));
		// Item 502 shows three thumbnails across its three image rows.
		assertEquals(3, Feed.thumbs(Feed.row(home, Feed.indexOf(home, "502"))));
	}

	@Test
	public void pullingDownShowsAFriendsNewPostOnTop() {
		HomeFragment home = Feed.open("13800000001");
		// Doctor 6 publishes after the feed is already open, so only a refresh can bring the post
		// in.
		String id = Feed.publish("6", "", "刚刚结束一台取栓手术。", "");
		View list = Feed.list(home);
		// A down at 100, moves in steps of 50 from 150 to 600, and an up at 600 drag the list down
		// 500 pixels to start a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		// The refresh loads only after a three-second delay.
		Feed.later(3000);
		Screens.waitFor(() -> id.equals(Feed.item(home, 0).id));
		// A post made just now shows this pass time.
		assertEquals("刚刚", Feed.item(home, 0).pass_time);
		// Still ten items: the refresh replaces the list with a new first page instead of adding
		// the post to the old items.
		assertEquals(10, Feed.size(home));
	}

	/** An item that comes without its like or reply list still shows, and so does the rest of the page. */
	@Test
	public void itemsWithoutLikesOrRepliesDoNotStopThePage() {
		Backend.start();
		Backend.Command feed = Backend.commands.get("0224");
		// Wraps the feed command so the first item loses its favour list and the second its reply
		// list before the screen receives them.
		Backend.commands.put("0224", p -> {
			Map<String, Object> r = feed.run(p);
			java.util.List<?> items = (java.util.List<?>) r.get("data");
			((Map<?, ?>) items.get(0)).remove("favour");
			((Map<?, ?>) items.get(1)).remove("reply");
			return r;
		});
		try {
			HomeFragment home = Feed.open("13800000001");
			assertEquals(10, Feed.size(home));
			// The missing lists come out as empty lists, not null.
			assertEquals(0, Feed.item(home, 0).favour.size());
			assertEquals(0, Feed.item(home, 1).reply.size());
		} finally {
			// The command table is shared with later tests, so the original command is put back
			// even if an assertion fails.
			Backend.commands.put("0224", feed);
		}
	}

	@Test
	public void tappingAnItemOpensItByItsKind() {
		HomeFragment home = Feed.open("13800000001");
		MainActivity main = (MainActivity) home.getActivity();
		// Id 504, of any kind, opens the dynamic detail.
		Feed.tap(home, Feed.indexOf(home, "504"));
		DynamicDetail0 detail = Screens.next(main, DynamicDetail0.class);
		assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("周末去郊外走了走"));
		// Kind "5" with id 204 opens the patient screen, passing the id as uid.
		Feed.tap(home, Feed.indexOf(home, "5", "204"));
		PaientDeatilActivity patient = Screens.next(main, PaientDeatilActivity.class);
		assertEquals("204", patient.getIntent().getStringExtra("uid"));
		// Kind "3" with id 301 opens the alliance detail in the main container, with alliaceId
		// 301.
		Feed.tap(home, Feed.indexOf(home, "3", "301"));
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AllianceDetailFragment);
		assertEquals("301", main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getString("alliaceId"));
	}

	@Test
	public void aDoctorWithAnEmptyFeedGetsTheShortcuts() {
		Map<String, Object> doctor = new LinkedHashMap<String, Object>();
		doctor.put("mobile", "13800000661");
		doctor.put("password", "123456");
		doctor.put("doctor_name", "何新");
		doctor.put("check_flag", "1");
		// The new doctor has no followings, so the feed comes back empty; the insert also puts the
		// new id into this map, which the last check reads.
		Backend.insert("doctor", doctor);
		MainActivity main = Screens.login("13800000661", "123456");
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("dynamic");
		View nothing = home.getView().findViewById(R.id.homeFragment_nothing);
		// The empty view appears only after the first load returns nothing, hence the wait.
		Screens.waitFor(() -> nothing.isShown());
		home.getView().findViewById(R.id.homeFragment_focusPatient).performClick();
		assertEquals("patient", main.mTabHost.getCurrentTabTag());
		// The shortcuts are on the dynamics tab, so each one is reached by switching back to it
		// first.
		main.mTabHost.setCurrentTabByTag("dynamic");
		home.getView().findViewById(R.id.homeFragment_focusAlliance).performClick();
		assertEquals("alliance", main.mTabHost.getCurrentTabTag());
		main.mTabHost.setCurrentTabByTag("dynamic");
		home.getView().findViewById(R.id.homeFragment_focusFriend).performClick();
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyFriendFragment);
		// The friends page opens for the new doctor's own id.
		assertEquals(doctor.get("id"), main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getString("uid"));
	}
}
