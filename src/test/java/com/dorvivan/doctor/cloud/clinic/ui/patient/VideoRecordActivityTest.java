package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {
	@Test
	public void theVideoHistoryListsThePatientsConsultsWithDateAndStatus() {
		PaientDeatilActivity detail = PatientFragmentTest.open(PatientFragmentTest.patients("13800000001"), "刘洋");
		detail.findViewById(R.id.tv_patient_video_record).performClick();
		VideoRecordActivity videos = Screens.next(detail, VideoRecordActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.mlistview);
		Screens.waitFor(() -> list.getChildCount() == 3);
		assertEquals("2015-04-01 09:00\n已完成\n2015-04-18 14:00\n已取消\n2015-05-06 10:00\n待视频\n", Screens.texts(list));
	}
}
