/*
 * Helpers that drive the dynamics tab of MainActivity under Robolectric for the tests of this
 * package. open logs in and waits for the first page. size, item and row turn item indexes into
 * list positions by adding one for the header row. indexOf, loadMore and later page through the
 * feed by tapping the footer and advancing the main looper's clock. back, pickPhoto and get do by
 * hand what the system, other apps and a web view would do: deliver a screen's result, answer the
 * gallery and crop requests, and fetch a page.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel.Data;
import com.dorvivan.yiyuntong.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** The dynamics tab as the tests of this area drive it. */
class Feed {
	/** The feed of the doctor who logs in, with its first page loaded. */
	static HomeFragment open(String mobile) {
		MainActivity main = Screens.login(mobile, "123456");
		main.mTabHost.setCurrentTabByTag("dynamic");
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("dynamic");
		// More than two rows means at least one item besides the header and footer.
		Screens.waitFor(() -> home.getView() != null && list(home).getCount() > 2);
		return home;
	}

	static ListView list(HomeFragment home) {
		return (ListView) home.getView().findViewById(R.id.lv_dynamic);
	}

	/** The number of items (the list adds a header and a footer). */
	static int size(HomeFragment home) {
		// An adapter count of 12, for example, gives 10 items.
		return list(home).getAdapter().getCount() - 2;
	}

	static Data item(HomeFragment home, int i) {
		// Item i sits at adapter position i + 1, after the header.
		return (Data) list(home).getAdapter().getItem(i + 1);
	}

	static int indexOf(HomeFragment home, String id) {
		return indexOf(home, null, id);
	}

	/** The index of the item of that kind (any kind for null) and id, loading the next pages until it is there. */
	static int indexOf(HomeFragment home, String kind, String id) {
		// Keeps loading pages until the item appears; for an id that is on no page, only
		// loadMore's wait can stop it.
		while (true) {
			for (int i = 0; i < size(home); i++) {
				if (id.equals(item(home, i).id) && (kind == null || kind.equals(item(home, i).from_type))) {
					return i;
				}
			}
			loadMore(home);
		}
	}

	/** Taps the list's 查看更多 and waits for the next page. */
	static void loadMore(HomeFragment home) {
		// The count must be read before the tap, because the wait below compares against it.
		int n = size(home);
		home.getView().findViewById(R.id.xlistview_footer_content).performClick();
		// Advancing the clock three seconds lets the list's delayed load run; without it the wait
		// would never see a new page.
		later(3000);
		Screens.waitFor(() -> size(home) > n);
	}

	/** Scrolls the item into view and returns its row. */
	static View row(HomeFragment home, int i) {
		ListView list = list(home);
		// setSelection takes the adapter position, hence i + 1.
		list.setSelection(i + 1);
		Screens.waitFor(() -> list.getFirstVisiblePosition() <= i + 1 && list.getLastVisiblePosition() >= i + 1);
		// getChildAt counts from the first visible row: item 4, at position 5, with row 3 the
		// first visible, is child 2.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** Taps the item's row. */
	static void tap(HomeFragment home, int i) {
		View row = row(home, i);
		// Both the position and the id passed are the adapter position i + 1.
		list(home).performItemClick(row, i + 1, i + 1);
	}

	/** Lets the screen's delayed actions (the feed's 3 s pull delay) run. */
	static void later(long millis) {
		// Moves the paused main looper's clock forward and runs whatever has come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Hands the child's result back to the main screen, which hands it to the fragment that asked. */
	static void back(MainActivity main, Activity child) {
		// The child's own start intent is used as the request, so Robolectric can match it to the
		// request the main screen started and pass on the child's result code and data.
		shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Picks a photo in the gallery and crops it, as those apps would answer the screen. */
	static void pickPhoto(Activity screen, View button, Bitmap photo) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser dialog must start a gallery pick, which the next line asserts.
		shadowOf(dialog).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick must be answered before the crop request is looked for, since the screen starts
		// cropping only when it gets the picked image's address.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The cropped image comes back as a bitmap in the data extra.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	static int thumbs(View parent) {
		// Counts the thumbnail views across an item's three image rows.
		return ((LinearLayout) parent.findViewById(R.id.img_dynamic1)).getChildCount()
				+ ((LinearLayout) parent.findViewById(R.id.img_dynamic2)).getChildCount()
				+ ((LinearLayout) parent.findViewById(R.id.img_dynamic3)).getChildCount();
	}

	/** Another doctor publishes through the stand-in; returns the new dynamic's id. */
	static String publish(String doctor, String union, String content, String img) {
		Backend.start();
		Map<String, String> p = new HashMap<String, String>();
		p.put("doctor_id", doctor);
		p.put("union_id", union);
		p.put("title", "");
		p.put("content", content);
		p.put("img", img);
		// Runs the publish command directly in the backend, with no screen involved, and reads the
		// new id from the first entry of its data list.
		Map<String, Object> r = Backend.commands.get("0601").run(p);
		return String.valueOf(((Map<?, ?>) ((java.util.List<?>) r.get("data")).get(0)).get("id"));
	}

	/** What a web view gets at the address. */
	static String get(String url) throws Exception {
		// The whole response is read and decoded as UTF-8, so the tests can match the Chinese text
		// in the page.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
