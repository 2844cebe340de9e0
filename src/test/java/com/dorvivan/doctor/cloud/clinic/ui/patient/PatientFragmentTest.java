/*
 * Tests of the patients tab and a patient's detail screen. patients logs in and waits until the
 * list or its empty prompt shows, and open clicks the row of a named patient and returns the
 * PaientDeatilActivity that starts. The remaining tests build the detail straight from an intent
 * holding only a uid, and follow each detail button to the intent it starts.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.model.PatientModel;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientFragmentTest {
	/** Logs in, opens the patients tab and waits for the list (or its empty prompt). */
	public static View patients(String mobile) {
		MainActivity main = Screens.login(mobile, "123456");
		main.mTabHost.setCurrentTabByTag("patient");
		// Both the fragment and its view start out null after the tab switch.
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("patient") != null
				&& main.getSupportFragmentManager().findFragmentByTag("patient").getView() != null);
		View tab = main.getSupportFragmentManager().findFragmentByTag("patient").getView();
		ListView list = (ListView) tab.findViewById(R.id.contacts_list_view);
		Screens.waitFor(() -> list.getAdapter().getCount() > 0
				|| tab.findViewById(R.id.search_result_prompt_text_view).isShown());
		return tab;
	}

	/** Taps the row of the patient with this name in the list; returns the activity it opens. */
	public static PaientDeatilActivity open(View tab, String name) {
		ListView list = (ListView) tab.findViewById(R.id.contacts_list_view);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are PatientModel items matched on username.
			if (name.equals(((PatientModel) adapter.getItem(i)).username)) {
				// This clicks a freshly built row view, so it relies on the click listener that
				// the adapter sets in getView, not on the ListView's item click.
				adapter.getView(i, null, list).performClick();
			}
		}
		return Screens.next((Activity) tab.getContext(), PaientDeatilActivity.class);
	}

	@Test
	public void myPatientsAreSortedByPinyinWithLettersAndOpenTheirDetail() {
		View tab = patients("13800000001");
		ListView list = (ListView) tab.findViewById(R.id.contacts_list_view);
		// Four laid-out rows, each showing its letter heading above the name.
		Screens.waitFor(() -> list.getChildCount() == 4);
		// Patients are grouped under the first letter of their pinyin, in alphabetical order.
		assertEquals("C\n陈丽\nH\n黄伟\nL\n刘洋\nZ\n周敏\n", Screens.texts(list));

		PaientDeatilActivity detail = open(tab, "周敏");
		String header = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(header, header.contains("周敏\n性别：女\n年龄：29\n心律不齐\n"));
	}

	@Test
	public void aDoctorWithoutPatientsSeesThePrompt() {
		View tab = patients("13800000006");
		assertEquals(0, ((ListView) tab.findViewById(R.id.contacts_list_view)).getAdapter().getCount());
		assertTrue(tab.findViewById(R.id.search_result_prompt_text_view).isShown());
	}

	@Test
	public void theFeedOpensTheDetailWithUidAloneAndTheServerFillsIt() {
		Screens.login("13800000001", "123456");
		// Only the uid is given, so the name, sex, age and complaint must come from the server.
		Intent intent = new Intent().putExtra("uid", "203");
		PaientDeatilActivity detail = Robolectric.buildActivity(PaientDeatilActivity.class, intent).setup().get();
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_patient_name)).length() > 0);
		String header = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(header, header.contains("黄伟\n性别：男\n年龄：60\n冠心病术后复查\n"));
	}

	@Test
	public void aPatientTheServerDoesNotKnowShowsItsMessage() {
		Screens.login("13800000001", "123456");
		PaientDeatilActivity detail = Robolectric.buildActivity(PaientDeatilActivity.class,
				new Intent().putExtra("uid", "299")).setup().get();
		Screens.waitFor(() -> "患者不存在".equals(ShadowToast.getTextOfLatestToast()));
		// For an unknown uid the toast is shown and the name stays empty.
		assertEquals(0, ((TextView) detail.findViewById(R.id.tv_patient_name)).length());
	}

	@Test
	public void theDetailLeadsToRecordsAddingAVideoHistoryAndAChat() {
		PaientDeatilActivity detail = open(patients("13800000001"), "刘洋");
		// Parallel arrays: index i pairs a button with the screen it must start and the extra key
		// and value that screen expects; the key names differ from screen to screen.
		int[] ids = { R.id.tv_patient_health_record, R.id.tv_patient_add_health, R.id.tv_patient_video_record,
				R.id.btn_patient_chat };
		Class<?>[] screens = { HealthRecordActivity.class, AddHealthFileActivity.class, VideoRecordActivity.class,
				ChatActivity.class };
		String[] keys = { "uid", "user_id", "uid", "userId" };
		String[] values = { "201", "201", "201", "user201" };
		for (int i = 0; i < ids.length; i++) {
			detail.findViewById(ids[i]).performClick();
			// getNextStartedActivity consumes each intent, so every pass reads the one its own
			// click started.
			Intent started = shadowOf(detail).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(values[i], started.getStringExtra(keys[i]));
		}
		// the chat keeps the bare image name: the message list puts the image host in front
		detail.findViewById(R.id.btn_patient_chat).performClick();
		assertEquals("pat201.jpg", shadowOf(detail).getNextStartedActivity().getStringExtra("img"));
	}
}
