/*
 * Drives the dynamic detail screen opened from the feed: liking, taking a like back, replying, the
 * back key, and an empty reply. open finds an item by id with Feed.indexOf, taps it and returns
 * the DynamicDetail0 that started. text and list read the screen's counters and its list of likes
 * and replies as strings. Each test checks both what the screen shows and what the backend stored.
 * The first test also hands the result back through Feed.back, then reopens the item to check that
 * the new counts stay.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** D3: a dynamic's detail, its likes and replies. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetail0Test {
	/**
	 * Uses the id-only lookup, so it opens the first item with that id, whatever its kind.
	 */
	static DynamicDetail0 open(HomeFragment home, String id) {
		Feed.tap(home, Feed.indexOf(home, id));
		return Screens.next(home.getActivity(), DynamicDetail0.class);
	}

	static String text(DynamicDetail0 d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the texts of the likes-and-replies list into one string, so a contains check can find
	 * a name or a reply anywhere in it.
	 */
	static String list(DynamicDetail0 d) {
		return Screens.texts(d.findViewById(R.id.dynamicDetail0_listView));
	}

	@Test
	public void aLikeAndAReplyShowInTheDetailAndBackInTheFeed() {
		HomeFragment home = Feed.open("13800000001");
		DynamicDetail0 detail = open(home, "504");
		assertTrue(text(detail, R.id.dynamicDetail0_userName).startsWith("李华"));
		// Dynamic 504 starts with no likes, so one tap must take the count from 0 to 1.
		assertEquals("0", text(detail, R.id.dynamicDetail0_likeCount));
		detail.findViewById(R.id.dynamicDetail0_like).performClick();
		// The count changes only after the like request returns, hence the wait.
		Screens.waitFor(() -> "1".equals(text(detail, R.id.dynamicDetail0_likeCount)));
		assertTrue(list(detail).contains("张明"));
		detail.findViewById(R.id.dynamicDetail0_reply).performClick();
		Screens.type(detail, R.id.dynamicDetail0_edit, "祝周末愉快");
		detail.findViewById(R.id.dynamicDetail0_sendEdit).performClick();
		Screens.waitFor(() -> "1".equals(text(detail, R.id.dynamicDetail0_replyCount)));
		assertTrue(list(detail).contains("祝周末愉快"));
		// The input field is emptied once the reply has been sent.
		assertEquals("", text(detail, R.id.dynamicDetail0_edit));
		assertEquals(1, Backend.where("favour", "trends_id", "504").size());
		// The reply is stored under doctor 1, the doctor logged in with this mobile number.
		assertEquals("1", Backend.where("reply", "trends_id", "504").get(0).get("doctor_id"));
		detail.findViewById(R.id.tvActionBarLeft).performClick();
		// Robolectric does not deliver the finished screen's result by itself, so it is passed to
		// the main screen by hand; reopening the item must then show counts of 1.
		Feed.back((MainActivity) home.getActivity(), detail);
		DynamicDetail0 again = open(home, "504");
		assertEquals("1", text(again, R.id.dynamicDetail0_likeCount));
		assertEquals("1", text(again, R.id.dynamicDetail0_replyCount));
	}

	@Test
	public void aSecondTapOnLikeTakesTheLikeBack() {
		DynamicDetail0 detail = open(Feed.open("13800000001"), "502");
		// Dynamic 502 already has one like from another doctor, so liking makes 2 and a second tap
		// brings it back to 1.
		assertEquals("1", text(detail, R.id.dynamicDetail0_likeCount));
		detail.findViewById(R.id.dynamicDetail0_like).performClick();
		Screens.waitFor(() -> "2".equals(text(detail, R.id.dynamicDetail0_likeCount)));
		// The new like is listed first.
		assertTrue(list(detail).startsWith("张明"));
		detail.findViewById(R.id.dynamicDetail0_like).performClick();
		Screens.waitFor(() -> "1".equals(text(detail, R.id.dynamicDetail0_likeCount)));
		assertFalse(list(detail).contains("张明"));
		assertTrue(list(detail).contains("陈刚"));
		// Only the other doctor's like is still stored, so taking the like back removes the record
		// rather than only hiding it.
		assertEquals(1, Backend.where("favour", "trends_id", "502").size());
	}

	@Test
	public void onlyTheBackKeyClosesTheDetail() {
		DynamicDetail0 detail = open(Feed.open("13800000001"), "504");
		// A volume key, pressed and released, must leave the screen open.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(detail.isFinishing());
		// Only the back key-down is sent, so the screen finishes on the press itself; it also sets
		// result code 1001.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		assertEquals(1001, shadowOf(detail).getResultCode());
	}

	@Test
	public void anEmptyReplyIsRefusedOnTheScreen() {
		DynamicDetail0 detail = open(Feed.open("13800000001"), "501");
		// The shown count and the stored number are read first, so the test holds whatever replies
		// 501 already has.
		String count = text(detail, R.id.dynamicDetail0_replyCount);
		int stored = Backend.where("reply", "trends_id", "501").size();
		detail.findViewById(R.id.dynamicDetail0_reply).performClick();
		// The text is two spaces: input made only of blanks counts as empty.
		Screens.type(detail, R.id.dynamicDetail0_edit, "  ");
		detail.findViewById(R.id.dynamicDetail0_sendEdit).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		// A second of delayed work is run, so a request that had been sent anyway would show up
		// before the counts are compared.
		Feed.later(1000);
		assertEquals(count, text(detail, R.id.dynamicDetail0_replyCount));
		assertEquals(stored, Backend.where("reply", "trends_id", "501").size());
	}
}
