/*
 * Tests of a patient's health records, reached from the patients tab through the patient's detail
 * screen. records opens the list and waits for a given number of laid-out rows, and detail clicks
 * one of them and returns the HealthDetailsActivity it starts. The tests check row texts, the
 * record's text and picture cells, and that a tapped picture opens the full-screen viewer at that
 * picture.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.ScaleImgActivity;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordActivityTest {
	/** The patient's health records, from the start: patients tab, the patient, 健康档案. */
	static HealthRecordActivity records(String name, int count) {
		PaientDeatilActivity detail = PatientFragmentTest.open(PatientFragmentTest.patients("13800000001"), name);
		detail.findViewById(R.id.tv_patient_health_record).performClick();
		HealthRecordActivity records = Screens.next(detail, HealthRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.mlistview);
		// The caller has to know how many records the patient has, because the condition compares
		// laid-out children with count.
		Screens.waitFor(() -> list.getChildCount() == count);
		return records;
	}

	static HealthDetailsActivity detail(HealthRecordActivity records, int position) {
		ListView list = (ListView) records.findViewById(R.id.mlistview);
		// The row view is passed along with its position; the id argument simply repeats the
		// position.
		list.performItemClick(list.getChildAt(position), position, position);
		return Screens.next(records, HealthDetailsActivity.class);
	}

	@Test
	public void theRecordsListOpensARecordWithItsPicturesFullScreen() {
		HealthRecordActivity records = records("刘洋", 2);
		String rows = Screens.texts(records.findViewById(R.id.mlistview));
		// The record added later is listed first.
		assertTrue(rows, rows.startsWith("2015-04-20 10:15:00\n复诊记录\n") && rows.contains("2015-04-02 09:30:00\n血压监测\n"));
		assertTrue(Screens.texts(records.getWindow().getDecorView()).contains("患者编号：\n201\n"));

		HealthDetailsActivity detail = detail(records, 1);
		String texts = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("血压监测\n近一周早晚血压在140/90左右，继续服用降压药。\n"));
		GridView grid = (GridView) detail.findViewById(R.id.gridviewimage);
		Screens.waitFor(() -> grid.getChildCount() == 2);
		// Tapping the second cell passes the comma-joined list of every image name, and the viewer
		// has to open at index 1, not at the first picture.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ScaleImgActivity full = Screens.next(detail, ScaleImgActivity.class);
		assertEquals("hr801a.jpg,hr801b.jpg", full.getIntent().getStringExtra("img"));
		ViewPager pager = (ViewPager) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aRecordWithoutPicturesShowsWithoutPictureCells() {
		HealthDetailsActivity detail = detail(records("刘洋", 2), 0);
		String texts = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("复诊记录\n血压平稳，饮食清淡，减少盐的摄入。\n"));
		Screens.waitFor(() -> true);
		// A record without pictures leaves the grid's adapter empty.
		assertEquals(0, ((GridView) detail.findViewById(R.id.gridviewimage)).getAdapter().getCount());
	}
}
