/*
 * Opens a patient's video history from the patient's detail screen and checks its rows. Dates are
 * relative to today, and each row must not be earlier than the one above.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {
	@Test
	public void theVideoHistoryListsThePatientsConsultsWithDateAndStatus() {
		PaientDeatilActivity detail = PatientFragmentTest.open(PatientFragmentTest.patients("13800000001"), "刘洋");
		detail.findViewById(R.id.tv_patient_video_record).performClick();
		VideoRecordActivity videos = Screens.next(detail, VideoRecordActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.mlistview);
		// 刘洋's video orders in the cloud clinic: finished, cancelled and one waiting, oldest first.
		Screens.waitFor(() -> list.getChildCount() == 6);
		String shown = Screens.texts(list);
		LocalDate today = LocalDate.now();
		for (String row : new String[] { today.minusDays(27) + " 09:00\n已完成\n", today.minusDays(1) + " 11:00\n已取消\n",
				today + " 08:00\n已完成\n" }) {
			assertTrue(shown, shown.contains(row));
		}
		assertTrue(shown, shown.contains("\n待视频\n"));
		// Even lines are dates in yyyy-MM-dd HH:mm form, which sort as strings the way they sort
		// in time, so comparing every second line checks the oldest-first order.
		String[] lines = shown.split("\n");
		for (int i = 2; i < lines.length; i += 2) {
			assertTrue(shown, lines[i - 2].compareTo(lines[i]) <= 0);
		}
	}
}
