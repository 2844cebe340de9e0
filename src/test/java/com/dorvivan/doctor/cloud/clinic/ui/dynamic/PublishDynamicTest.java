/*
 * Robolectric tests that drive the dynamic-publishing screen as a user would: open it, type text,
 * pick photos and tap the publish item, then check the toast, the result intent and the rows in
 * Backend. fromFeed is the shared way in: it clicks the feed's action-bar button and takes the
 * started PublishDynamic. The alliance test instead builds the screen from an intent carrying
 * alliance extras. Between picks each test waits for the thumb count to grow before going on, so
 * one pick never overlaps the next.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel.Data;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** D2: publishing a dynamic. */
@RunWith(RobolectricTestRunner.class)
public class PublishDynamicTest {
	/**
	 * Each call gives a 300×300 ARGB bitmap of a single color, so photos picked with different
	 * colors have different contents.
	 */
	static Bitmap photo(int color) {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** The feed's 发布 button opens the screen. */
	static PublishDynamic fromFeed(HomeFragment home) {
		// Clicking the right action-bar item on the home fragment's view starts the screen;
		// Screens.next then takes the started PublishDynamic from the home fragment's activity.
		home.getView().findViewById(R.id.tvActionBarRight).performClick();
		return Screens.next(home.getActivity(), PublishDynamic.class);
	}

	@Test
	public void textAndPhotosArePublishedAndHeadTheFeed() {
		HomeFragment home = Feed.open("13800000001");
		PublishDynamic pub = fromFeed(home);
		Screens.type(pub, R.id.publishDynamic_editContent, "今天完成了两台支架手术。");
		// The counter shows the number of characters typed: eleven characters plus the full stop
		// make 12.
		assertEquals("12", ((TextView) pub.findViewById(R.id.publishDynamic_editCountChange)).getText().toString());
		Feed.pickPhoto(pub, pub.findViewById(R.id.publishDynamic_photoTV), photo(Color.RED));
		// The screen starts with one thumb, the add tile (the nine-photo test counts it too), so
		// one picked photo makes 2 and the second makes 3.
		Screens.waitFor(() -> Feed.thumbs(pub.getWindow().getDecorView()) == 2);
		Feed.pickPhoto(pub, pub.findViewById(R.id.publishDynamic_photoTV), photo(Color.BLUE));
		Screens.waitFor(() -> Feed.thumbs(pub.getWindow().getDecorView()) == 3);
		// tvActionBarRightSec is the publish item; the screen finishing is what marks the request
		// as done before the toast is read.
		pub.findViewById(R.id.tvActionBarRightSec).performClick();
		Screens.waitFor(() -> pub.isFinishing());
		assertEquals("发布动态成功", ShadowToast.getTextOfLatestToast());
		// Feed.back returns from the finished screen to the main activity, after which the new
		// post is expected at position 0 of the feed.
		Feed.back((MainActivity) home.getActivity(), pub);
		Data top = Feed.item(home, 0);
		assertEquals("今天完成了两台支架手术。", top.content);
		// img holds the picture names joined by commas, so two photos give two parts.
		assertEquals(2, top.img.split(",").length);
		Map<String, Object> stored = Backend.first("dynamic", "id", top.id);
		assertEquals(top.img, stored.get("img"));
		// The name the post refers to must be a key in Backend.images, so the stored post and the
		// stored upload agree.
		assertTrue(Backend.images.containsKey(top.img.split(",")[1]));
		// The feed row counts only the post's two pictures, with no add tile.
		Screens.waitFor(() -> Feed.thumbs(Feed.row(home, 0)) == 2);
	}

	@Test
	public void ninePhotosFillThreeRowsAndTheAddTileGoes() {
		PublishDynamic pub = fromFeed(Feed.open("13800000001"));
		View add = ((LinearLayout) pub.findViewById(R.id.img_dynamic1)).getChildAt(0);
		// After pick i the screen shows i photos plus the add tile, i+1 thumbs; at the ninth pick
		// the tile is taken out of its row instead, so the wait checks that it has no parent.
		for (int i = 1; i <= 9; i++) {
			Feed.pickPhoto(pub, add, photo(Color.rgb(20 * i, 0, 0)));
			// The lambda can only capture an effectively final local, so i is copied into shown.
			int shown = i;
			Screens.waitFor(() -> shown < 9 ? Feed.thumbs(pub.getWindow().getDecorView()) == shown + 1 : add.getParent() == null);
		}
		// Nine photos fill the three row layouts three per row, and none of them still holds the
		// add tile.
		for (int row : new int[] { R.id.img_dynamic1, R.id.img_dynamic2, R.id.img_dynamic3 }) {
			assertEquals(3, ((LinearLayout) pub.findViewById(row)).getChildCount());
			assertFalse(((LinearLayout) pub.findViewById(row)).indexOfChild(add) >= 0);
		}
		Screens.type(pub, R.id.publishDynamic_editContent, "九张门诊照片。");
		pub.findViewById(R.id.tvActionBarRightSec).performClick();
		Screens.waitFor(() -> pub.isFinishing());
		// The result intent carries a serialized DynamicModel; the img of its first Data lists all
		// nine names.
		assertEquals(9, ((DynamicModel) shadowOf(pub).getResultIntent().getSerializableExtra("dynamicModel")).getData().get(0).img.split(",").length);
	}

	@Test
	public void anEmptyTextIsRefusedOnTheScreen() {
		PublishDynamic pub = fromFeed(Feed.open("13800000001"));
		int before = Backend.table("dynamic").size();
		// Text made only of spaces counts as empty: the refusal toast is read right after the
		// click, with no wait.
		Screens.type(pub, R.id.publishDynamic_editContent, "   ");
		pub.findViewById(R.id.tvActionBarRightSec).performClick();
		assertEquals("发布的内容不能为空", ShadowToast.getTextOfLatestToast());
		// The condition is always true, so the test passes once through Screens.waitFor before
		// checking that the screen stays open and the table has no new row.
		Screens.waitFor(() -> true);
		assertFalse(pub.isFinishing());
		assertEquals(before, Backend.table("dynamic").size());
	}

	@Test
	public void aTextOver300CharactersTurnsTheCounterRedAndIsPublished() {
		PublishDynamic pub = fromFeed(Feed.open("13800000001"));
		// new char[301] holds 301 NUL characters, and replacing each gives a text of 301 copies of
		// one character, one over 300.
		String text = new String(new char[301]).replace('\0', '字');
		Screens.type(pub, R.id.publishDynamic_editContent, text);
		TextView counter = (TextView) pub.findViewById(R.id.publishDynamic_editCountChange);
		assertEquals("301", counter.getText().toString());
		// Past 300 the counter turns #e03412, yet the text is still published: the success toast
		// shows and the last stored row has the full content.
		assertEquals(Color.parseColor("#e03412"), counter.getCurrentTextColor());
		pub.findViewById(R.id.tvActionBarRightSec).performClick();
		Screens.waitFor(() -> pub.isFinishing());
		assertEquals("发布动态成功", ShadowToast.getTextOfLatestToast());
		assertEquals(text, Backend.table("dynamic").get(Backend.table("dynamic").size() - 1).get("content"));
	}

	/** From an alliance (the extras its detail screen passes): a member's post waits for review, the master's doesn't. */
	@Test
	public void anAllianceDynamicOfAMemberWaitsForReview() {
		// This account is a member of the alliance, not its master, so its post is expected to
		// wait for review.
		MainActivity main = Screens.login("13800000005", "123456");
		// With is_admin "0" the screen shows the title field, and its publish item carries the
		// apply wording checked below.
		Intent intent = new Intent(main, PublishDynamic.class).putExtra("union_id", "301").putExtra("master_id", "1")
				.putExtra("is_admin", "0");
		// The screen is built straight from the intent, since the alliance extras can't be set
		// when it is opened from the feed.
		PublishDynamic pub = Robolectric.buildActivity(PublishDynamic.class, intent).setup().get();
		assertTrue(pub.findViewById(R.id.publishDynamic_editTitle).isShown());
		assertEquals("申请发布", ((TextView) pub.findViewById(R.id.tvActionBarRightSec)).getText().toString());
		Screens.type(pub, R.id.publishDynamic_editTitle, "胰岛素泵的使用体会");
		Screens.type(pub, R.id.publishDynamic_editContent, "胰岛素泵适合血糖波动大的患者。");
		pub.findViewById(R.id.tvActionBarRightSec).performClick();
		Screens.waitFor(() -> pub.isFinishing());
		assertEquals("动态审核中", ShadowToast.getTextOfLatestToast());
		// Result code 2001, together with the stored status "0", marks the post as waiting for
		// review rather than published.
		assertEquals(2001, shadowOf(pub).getResultCode());
		Map<String, Object> stored = Backend.table("dynamic").get(Backend.table("dynamic").size() - 1);
		assertEquals("胰岛素泵的使用体会", stored.get("title"));
		assertEquals("0", stored.get("status"));
		// Posting as master id "1" into the same union puts that post in the feed (Feed.indexOf
		// finds it), while the loop checks that the member's pending id is in no row.
		String master = Feed.publish("1", "301", "义诊改到周日上午。", "");
		HomeFragment home = Feed.open("13800000001");
		Feed.indexOf(home, "1", master);
		for (int i = 0; i < Feed.size(home); i++) {
			assertFalse(stored.get("id").equals(Feed.item(home, i).id));
		}
	}
}
