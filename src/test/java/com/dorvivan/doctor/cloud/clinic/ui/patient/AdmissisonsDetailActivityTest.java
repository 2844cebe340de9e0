/*
 * Robolectric tests that log in as a doctor, open a reception in the cloud clinic and check what
 * its detail screen shows and what its buttons do against the backend's seeded rows. The two open
 * helpers find a reception by order id among the AdmissionModel rows of any list, click it, and
 * return the detail once it has loaded. The cancel and remark tests finish one screen and then
 * pass its result to the screen below by hand with receiveResult, because Robolectric does not
 * deliver activity results itself. The video tests read who is being called from the chat
 * manager's singleton.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.chat.activity.VideoCallActivity;
import com.dorvivan.doctor.cloud.clinic.model.AdmissionModel;
import com.dorvivan.yiyuntong.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AdmissisonsDetailActivityTest {
	/** Opens the detail of a reception from the list (rows of AdmissionModel), once 0244 has answered. */
	static AdmissisonsDetailActivity open(Activity from, ListView list, String doId) {
		// Walks the adapter instead of the laid-out children, so rows scrolled off screen are
		// found too; rows that are not AdmissionModel, such as list headers, fail the instanceof
		// check and are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof AdmissionModel && doId.equals(((AdmissionModel) item).do_id)) {
				// i is an adapter position, so any header rows are already counted in it; no row
				// view is passed.
				list.performItemClick(null, i, 0);
				AdmissisonsDetailActivity detail = Screens.next(from, AdmissisonsDetailActivity.class);
				// The subscribe-time field stays empty until the order's details arrive, so
				// non-empty text marks a loaded detail.
				Screens.waitFor(() -> text(detail, R.id.admissions_subscribeTime).length() > 0);
				return detail;
			}
		}
		// Reached when no row carries the id, for example when the order sits in another list.
		throw new AssertionError("no reception " + doId);
	}

	static AdmissisonsDetailActivity open(PatientCloudFragment cloud, String doId) {
		// Uses the cloud fragment's list of current receptions.
		return open(cloud.getActivity(), (ListView) cloud.getView().findViewById(R.id.stranger_listview), doId);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailShowsTheReceptionAndOpensItsCases() {
		AdmissisonsDetailActivity detail = open(Cloud.open("13800000001"), "2002");
		assertEquals("陈丽 女 38岁", text(detail, R.id.admissions_user_name) + " " + text(detail, R.id.admissions_user_sex)
				+ " " + text(detail, R.id.admissions_user_age));
		// The start time is relative to the run date: run on day D, the expected text is D+1 in
		// ISO form followed by " 10:00:00".
		assertEquals(LocalDate.now().plusDays(1) + " 10:00:00", text(detail, R.id.admissions_startTime));
		assertEquals("40分钟/100元", text(detail, R.id.admissions_subscribeTime));
		assertEquals("心悸", text(detail, R.id.admissions_disease));
		assertEquals("活动后心慌胸闷，持续约半个月。", text(detail, R.id.admissions_content));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.admissions_img1)).getChildCount());
		ListView cases = (ListView) detail.findViewById(R.id.admissions_health_listview);
		assertTrue(Screens.texts(cases).contains("窦性心律，偶发房性早搏。"));
		// The first case row opens HealthDetailsActivity, whose title and three image cells come
		// from that case.
		cases.performItemClick(null, 0, 0);
		HealthDetailsActivity health = Screens.next(detail, HealthDetailsActivity.class);
		assertEquals("心电图", text(health, R.id.tittletextview));
		assertEquals(3, ((GridView) health.findViewById(R.id.gridviewimage)).getAdapter().getCount());
	}

	@Test
	public void aCancelledReceptionLeavesTheCurrentAndWaitingLists() {
		PatientCloudFragment cloud = Cloud.open("13800000001");
		AdmissisonsDetailActivity detail = open(cloud, "2003");
		// The right action-bar item cancels; it opens a popup of reasons, read back as the latest
		// popup window of the application.
		detail.tvActionBarRight.performClick();
		PopupWindow reasons = shadowOf(detail.getApplication()).getLatestPopupWindow();
		// The chosen reason's text is what later appears as cancel_reason in the order row.
		reasons.getContentView().findViewById(R.id.nomate).performClick();
		Screens.waitFor(() -> detail.isFinishing());
		assertEquals("已取消接诊", ShadowToast.getTextOfLatestToast());
		Map<String, Object> order = Backend.first("video_order", "id", "2003");
		assertEquals("3", order.get("status"));
		assertEquals("患者的病症领域与我的专科不吻合", order.get("cancel_reason"));
		MainActivity main = (MainActivity) cloud.getActivity();
		// The detail's intent, result code and result intent are handed to MainActivity so that
		// the cloud fragment can react and reload its list.
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		ListView current = (ListView) cloud.getView().findViewById(R.id.stranger_listview);
		// Waiting for 2002 shows that the list has reloaded; checking only that 2003 is absent
		// could pass before any rows are loaded.
		Screens.waitFor(() -> PatientCloudFragmentTest.ids(current).contains("2002"));
		assertFalse(PatientCloudFragmentTest.ids(current).contains("2003"));
		AdmissionsRecordsFragment records = PatientCloudFragmentTest.records(cloud);
		// The waiting tab of the records is checked as well, since a cancelled order belongs in
		// neither list.
		assertFalse(PatientCloudFragmentTest.ids(PatientCloudFragmentTest.list(records, 0)).contains("2003"));
	}

	@Test
	public void aReceptionCancelledFromTheRecordsLeavesTheWaitingTabAndAfterBackTheCurrentList() {
		PatientCloudFragment cloud = Cloud.open("13800000001");
		AdmissionsRecordsFragment records = PatientCloudFragmentTest.records(cloud);
		ListView wait = PatientCloudFragmentTest.list(records, 0);
		AdmissisonsDetailActivity detail = open(records.getActivity(), wait, "2004");
		detail.tvActionBarRight.performClick();
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.timeover).performClick();
		Screens.waitFor(() -> detail.isFinishing());
		MainActivity main = (MainActivity) cloud.getActivity();
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// 2001 reappearing marks the reload of the waiting tab after the result is delivered.
		Screens.waitFor(() -> PatientCloudFragmentTest.ids(wait).contains("2001"));
		assertFalse(PatientCloudFragmentTest.ids(wait).contains("2004"));
		// The left action-bar item leaves the records and goes back to the cloud fragment.
		records.tvActionBarLeft.performClick();
		ListView current = (ListView) cloud.getView().findViewById(R.id.stranger_listview);
		// isShown is required because the current list was hidden behind the records and may still
		// hold rows from before the cancel.
		Screens.waitFor(() -> current.isShown() && PatientCloudFragmentTest.ids(current).contains("2002"));
		assertFalse(PatientCloudFragmentTest.ids(current).contains("2004"));
	}

	@Test
	public void theDetailsMessageButtonChatsWithThePatientsChatUser() {
		AdmissisonsDetailActivity detail = open(Cloud.open("13800000001"), "2002");
		detail.findViewById(R.id.admissions_patient_message).performClick();
		ChatActivity chat = Screens.next(detail, ChatActivity.class);
		assertEquals("陈丽", chat.tvTitle.getText().toString());
		Screens.type(chat, R.id.et_chat_content, "明天上午十点视频，请准时上线");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// The conversation is keyed by the patient's chat user, and the last message must carry
		// the patient's name as receiverName.
		EMMessage sent = EMChatManager.getInstance().getConversation("user202").getLastMessage();
		assertEquals("陈丽", sent.getStringAttribute("receiverName", null));
	}

	@Test
	public void aRemarkIsSavedForThePatientAndShownAgain() {
		PatientCloudFragment cloud = Cloud.open("13800000001");
		AdmissisonsDetailActivity detail = open(cloud, "2001");
		String before = text(detail, R.id.admissions_my_remark);
		detail.findViewById(R.id.admissions_edit_remark).performClick();
		PatientRemarkActivity edit = Screens.next(detail, PatientRemarkActivity.class);
		EditText field = (EditText) edit.findViewById(R.id.et_patient_remark);
		assertEquals(before, field.getText().toString());
		// The nanoTime suffix makes the remark differ from anything an earlier run saved, so the
		// final check cannot pass on stale server data.
		String remark = "下次复诊带上血压记录 " + System.nanoTime();
		field.setText(remark);
		edit.tvActionBarRight.performClick();
		Screens.waitFor(() -> edit.isFinishing());
		// The remark editor finishes with result code 1 on save, and the same code is passed to
		// the detail.
		assertEquals(1, shadowOf(edit).getResultCode());
		shadowOf(detail).receiveResult(edit.getIntent(), 1, shadowOf(edit).getResultIntent());
		assertEquals(remark, text(detail, R.id.admissions_my_remark));
		assertEquals("编辑备注", text(detail, R.id.admissions_edit_remark));
		// A new detail built from the same intent has to load the remark from the server, which
		// shows that it was stored and not only set on the old view.
		AdmissisonsDetailActivity again = Robolectric.buildActivity(AdmissisonsDetailActivity.class, detail.getIntent())
				.setup().get();
		Screens.waitFor(() -> remark.equals(text(again, R.id.admissions_my_remark)));
	}

	@Test
	public void theDetailVideoCallsThePatientShortlyBeforeTheAppointment() {
		AdmissisonsDetailActivity detail = open(Cloud.open("13800000001"), "2001");
		// The view id contains a double underscore.
		Button video = (Button) detail.findViewById(R.id.admissions__patient_video);
		assertEquals("开启视频", video.getText().toString());
		video.performClick();
		VideoCallActivity call = Screens.next(detail, VideoCallActivity.class);
		assertEquals("user201", EMChatManager.getInstance().getCallingUser());
		assertEquals("正在呼叫 user201", ((TextView) call.findViewById(R.id.tv_video_call_name)).getText().toString());
		call.findViewById(R.id.btn_video_call_hangup).performClick();
		// Hanging up clears the calling user and finishes the call screen.
		assertNull(EMChatManager.getInstance().getCallingUser());
		assertTrue(call.isFinishing());
	}

	@Test
	public void outsideTheWindowTheDetailPlacesNoCall() {
		AdmissisonsDetailActivity detail = open(Cloud.open("13800000001"), "2002");
		Button video = (Button) detail.findViewById(R.id.admissions__patient_video);
		video.performClick();
		// Outside the call window the click keeps the plain label, and the following check
		// confirms that no screen was started.
		assertEquals("视频", video.getText().toString());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aWaitingRecordsButtonVideoCallsItsPatient() {
		AdmissionsRecordsFragment records = PatientCloudFragmentTest.records(Cloud.open("13800000001"));
		ListView wait = PatientCloudFragmentTest.list(records, 0);
		// ids counts only AdmissionModel rows, while the list's own position 0 is the pull header,
		// hence the + 1; for example, 2002 at ids index 1 is list position 2.
		int row = PatientCloudFragmentTest.ids(wait).indexOf("2002") + 1;
		// Subtracting the first visible position turns the list position into a child index.
		Cloud.find(wait.getChildAt(row - wait.getFirstVisiblePosition()), "开始视频").performClick();
		Screens.next(records.getActivity(), VideoCallActivity.class);
		assertEquals("user202", EMChatManager.getInstance().getCallingUser());
	}

	@Test
	public void aFinishedReceptionCannotBeCancelled() {
		AdmissionsRecordsFragment records = PatientCloudFragmentTest.records(Cloud.open("13800000001"));
		// Switches the records pager to the finished tab, list index 1.
		records.getView().findViewById(R.id.complete_video).performClick();
		AdmissisonsDetailActivity detail = open(records.getActivity(), PatientCloudFragmentTest.list(records, 1), "2007");
		// A finished order hides the cancel action, and its video button only shows the finished
		// state.
		assertFalse(detail.tvActionBarRight.isShown());
		assertEquals("已完成", text(detail, R.id.admissions__patient_video));
	}
}
