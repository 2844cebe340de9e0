/*
 * Tests adding a health record for a patient from the patient detail screen. A record with two
 * photos is uploaded, saved and listed; at most nine photos fit; and content of blanks only is
 * refused. photo() plays the pick-then-crop flow by answering each started activity with a result,
 * then waits for the thumbnail count to grow. pictures() counts thumbnails across the three photo
 * rows by their width, and saved() reads the stored row by title.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddHealthFileActivityTest {
	/** Picks a photo from the gallery; the crop app hands back the square bitmap; then waits for its upload. */
	static void photo(AddHealthFileActivity add, int shown) {
		add.findViewById(R.id.publishDynamic_photoTV).performClick();
		// Item 1 of the source dialog picks from the gallery; once the picked URI is handed back
		// the screen starts a crop, whose result carries the bitmap in "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// Callers pass the expected running total, e.g. 2 for the second photo, so a photo added
		// twice or not at all fails here.
		Screens.waitFor(() -> pictures(add) == shown);
	}

	/** The thumbnails in the three rows (300 px wide; the add button is 160). */
	static int pictures(AddHealthFileActivity add) {
		int n = 0;
		for (int id : new int[] { R.id.img_dynamic1, R.id.img_dynamic2, R.id.img_dynamic3 }) {
			LinearLayout row = (LinearLayout) add.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++) {
				// Thumbnails are told apart from the 160-wide add button only by their 300 layout
				// width, so this count breaks if either width changes.
				n += row.getChildAt(i).getLayoutParams().width == 300 ? 1 : 0;
			}
		}
		return n;
	}

	static AddHealthFileActivity add(PaientDeatilActivity detail) {
		detail.findViewById(R.id.tv_patient_add_health).performClick();
		return Screens.next(detail, AddHealthFileActivity.class);
	}

	static Map<String, Object> saved(String title) {
		List<Map<String, Object>> rows = Backend.where("health_record", "title", title);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	public void aNewRecordWithPhotosIsUploadedSavedAndListed() {
		PaientDeatilActivity detail = PatientFragmentTest.open(PatientFragmentTest.patients("13800000001"), "周敏");
		AddHealthFileActivity add = add(detail);
		Screens.type(add, R.id.publishDynamic_editTitle, "动态心电图");
		Screens.type(add, R.id.publishDynamic_editContent, "24小时心电监测，偶发室性早搏。");
		photo(add, 1);
		photo(add, 2);
		add.findViewById(R.id.tvActionBarRightSec).performClick();
		Screens.waitFor(() -> add.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> record = saved("动态心电图");
		// The record is stored under the opened patient's user id, 204.
		assertEquals("204", record.get("user_id"));
		// imgstr holds the uploaded image names joined by commas, one per photo, and each name
		// must exist in Backend.images.
		String[] names = String.valueOf(record.get("imgstr")).split(",");
		assertEquals(2, names.length);
		assertTrue(Backend.images.containsKey(names[0]) && Backend.images.containsKey(names[1]));

		detail.findViewById(R.id.tv_patient_health_record).performClick();
		HealthRecordActivity records = Screens.next(detail, HealthRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.mlistview);
		Screens.waitFor(() -> list.getChildCount() > 0);
		assertTrue(Screens.texts(list).contains("动态心电图\n24小时心电监测，偶发室性早搏。\n"));
	}

	@Test
	public void ninePhotosAtMostThenTheAddButtonIsGone() {
		AddHealthFileActivity add = add(PatientFragmentTest.open(PatientFragmentTest.patients("13800000001"), "周敏"));
		for (int i = 1; i <= 9; i++) {
			photo(add, i);
		}
		for (int id : new int[] { R.id.img_dynamic1, R.id.img_dynamic2, R.id.img_dynamic3 }) {
			// Nine thumbnails fill three rows of three, leaving no room for the add button.
			assertEquals(3, ((LinearLayout) add.findViewById(id)).getChildCount());
		}
	}

	@Test
	public void aRecordWithoutContentIsNotSaved() {
		AddHealthFileActivity add = add(PatientFragmentTest.open(PatientFragmentTest.patients("13800000001"), "周敏"));
		Screens.type(add, R.id.publishDynamic_editTitle, "空白档案");
		// Content of spaces only counts as empty, as the expected toast shows.
		Screens.type(add, R.id.publishDynamic_editContent, "  ");
		add.findViewById(R.id.tvActionBarRightSec).performClick();
		Screens.waitFor(() -> true);
		assertEquals("新增档案的内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Nothing is stored under the title and the screen stays open.
		assertEquals(null, saved("空白档案"));
	}
}
