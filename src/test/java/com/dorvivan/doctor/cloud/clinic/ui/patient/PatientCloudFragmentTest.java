/*
 * Tests of the cloud clinic's list of current receptions and of its records page, which has a
 * waiting tab and a finished tab. records opens that page and waits until both tabs show data,
 * list reads a tab's XListView, and ids turns any list into the order ids of its AdmissionModel
 * rows. The last test drives the XListView footer to load a second page and a touch drag to pull
 * the header and refresh.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.model.AdmissionModel;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientCloudFragmentTest {
	/** The reception records of the cloud clinic, with both tabs loaded. */
	static AdmissionsRecordsFragment records(PatientCloudFragment cloud) {
		MainActivity main = (MainActivity) cloud.getActivity();
		// The records button puts AdmissionsRecordsFragment into patient_frameLayout.
		cloud.getView().findViewById(R.id.admissions_records).performClick();
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.patient_frameLayout) != null);
		AdmissionsRecordsFragment records = (AdmissionsRecordsFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.patient_frameLayout);
		// getCount includes the XListView's header and footer rows, so more than 2 means each tab
		// holds at least one order.
		Screens.waitFor(() -> records.mViewPager.getAdapter() != null && list(records, 1) != null
				&& list(records, 0).getCount() > 2 && list(records, 1).getCount() > 2);
		return records;
	}

	/** The list of a records tab: 0 waiting, 1 finished. */
	static XListView list(AdmissionsRecordsFragment records, int tab) {
		View page = ((FragmentPagerAdapter) records.mViewPager.getAdapter()).getItem(tab).getView();
		// A tab's fragment has no view until the pager creates its page, so null means not ready
		// yet.
		return page == null ? null : (XListView) page.findViewById(R.id.xListView);
	}

	/** The order ids a list shows, in order. */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header and footer items are not AdmissionModel and are left out.
			if (list.getAdapter().getItem(i) instanceof AdmissionModel) {
				ids.add(((AdmissionModel) list.getAdapter().getItem(i)).do_id);
			}
		}
		return ids;
	}

	@Test
	public void theCloudClinicListsTheCurrentReceptions() {
		PatientCloudFragment cloud = Cloud.open("13800000001");
		List<String> ids = ids((ListView) cloud.getView().findViewById(R.id.stranger_listview));
		assertTrue(ids.toString(), ids.contains("2001") && ids.contains("2002"));
		// missed (2005), cancelled (2006) and finished ones are not current
		assertFalse(ids.contains("2005") || ids.contains("2006") || ids.contains("2007"));
		String shown = Screens.texts(cloud.getView());
		assertTrue(shown, shown.contains("陈丽") && shown.contains("时长：40分钟") && shown.contains("(100元)"));
	}

	@Test
	public void aDoctorWithoutReceptionsSeesTheEmptyState() {
		PatientCloudFragment cloud = Cloud.open("13800000004");
		assertTrue(cloud.getView().findViewById(R.id.null_text_view).isShown());
		assertEquals(0, ((ListView) cloud.getView().findViewById(R.id.stranger_listview)).getCount());
	}

	@Test
	public void theRecordsPageWaitingAndFinishedReceptions() {
		AdmissionsRecordsFragment records = records(Cloud.open("13800000001"));
		List<String> wait = ids(list(records, 0));
		assertTrue(wait.toString(), wait.contains("2005") && wait.contains("2001") && !wait.contains("2007"));
		records.getView().findViewById(R.id.complete_video).performClick();
		assertEquals(1, records.mViewPager.getCurrentItem());
		XListView over = list(records, 1);
		// The first page holds 10 finished orders, and load more brings the total to 13.
		assertEquals(10, ids(over).size());
		assertEquals("2007", ids(over).get(0));
		// load more: the next page is added below
		over.findViewById(R.id.xlistview_footer_content).performClick();
		// Idling the main looper for two seconds runs the delayed tasks of the loading footer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> ids(over).size() == 13);
		// pull to refresh: the header (row 0) takes no room until pulled; the list starts again from the first page
		assertEquals(0, over.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// Pressing at y 10 and moving to y 400 drags 390 px down, enough to pull the header open.
		over.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		over.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(over.getChildAt(0).getHeight() > 0);
		// Releasing the open header starts a refresh from the first page, so the count drops back
		// from 13 to 10.
		over.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> ids(over).size() == 10);
		// The header shrinks back over a short animation, hence the extra idle before the height
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, over.getChildAt(0).getHeight());
	}
}
