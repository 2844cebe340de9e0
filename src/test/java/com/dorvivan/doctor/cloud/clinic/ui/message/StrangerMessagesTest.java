/*
 * Tests the two stranger screens reached from the message home. Each screen lists conversations
 * whose messageRelation matches it, opens ChatActivity with that person's extras, and keeps its
 * consent checkboxes. Conversations come either from seeded data for the stock login or from
 * messages that arrives and pictureArrives hand straight to the chat manager. open, chat and saved
 * each link a tap to the screen or stored value it produces. Every test starts from a fresh login,
 * and the tests that need empty lists make a new doctor first.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The strangers' messages: alliance doctors (messageRelation "4") and patients ("2"). */
@RunWith(RobolectricTestRunner.class)
public class StrangerMessagesTest {

	private static <T extends Fragment> T open(MainActivity main, String entry, Class<T> type) {
		// xListView is the message home's list; entry is the text of the row that leads to the
		// stranger screen.
		Messages.tap(Messages.row((ListView) main.findViewById(R.id.xListView), entry));
		return Messages.top(main, type);
	}

	/** Taps the conversation that shows the name; returns the chat screen it opens. */
	private static ChatActivity chat(MainActivity main, Fragment f, int list, String name) {
		// The two fragments use different list ids, so the caller passes the id.
		Messages.tap(Messages.row((ListView) f.getView().findViewById(list), name));
		return Screens.next(main, ChatActivity.class);
	}

	private static boolean saved(MainActivity main, String key) {
		// A key that was never written reads as true, so a false result shows the screen really
		// stored false.
		return main.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean(key, true);
	}

	@Test
	public void anAllianceDoctorsMessageOpensTheChatAndTheSwitchIsKept() {
		MainActivity main = Messages.tab("13800000001");
		UnknowAllianceFragment f = open(main, "陌生医盟消息", UnknowAllianceFragment.class);
		String screen = Screens.texts(f.getView());
		assertTrue(screen, screen.contains("王芳\n您好，想请教一个糖尿病合并冠心病的病例"));
		// The seeded patient's name must not appear here, so the screen filters by relation.
		assertFalse(screen.contains("郑红"));
		ChatActivity chat = chat(main, f, R.id.chat_list_view_alliance, "王芳");
		// The extras carry the sender's id, relation and avatar from the conversation, which
		// ChatActivity needs to reply.
		assertEquals("doctor5", chat.getIntent().getStringExtra("userId"));
		assertEquals("4", chat.getIntent().getStringExtra("messageRelation"));
		assertEquals("doc5.jpg", chat.getIntent().getStringExtra("receiverHeadImg"));

		// One tap turns the switch off; going back and reopening checks that the off state is read
		// back, shown in the box, kept in Utils.promptModel and saved under isContactMe.
		Messages.tap(f.getView().findViewById(R.id.agree_alliance_message));
		Messages.tap(f.tvActionBarLeft);
		f = open(main, "陌生医盟消息", UnknowAllianceFragment.class);
		assertFalse(((CheckBox) f.getView().findViewById(R.id.agree_alliance_message)).isChecked());
		assertFalse(Utils.promptModel.isContactMe());
		assertFalse(saved(main, "isContactMe"));
	}

	@Test
	public void aPatientsConsultationOpensTheChatAndTheSwitchesAreKept() {
		MainActivity main = Messages.tab("13800000001");
		UnknowPatientFragment f = open(main, "陌生患者咨询", UnknowPatientFragment.class);
		assertTrue(Screens.texts(f.getView()).contains("郑红\n医生您好，我最近经常心慌，需要做什么检查？"));
		ChatActivity chat = chat(main, f, R.id.chat_list_view, "郑红");
		assertEquals("user206", chat.getIntent().getStringExtra("userId"));
		assertEquals("2", chat.getIntent().getStringExtra("messageRelation"));
		assertEquals("郑红", chat.getIntent().getStringExtra("receiverName"));

		// Both patient switches flip in one visit, and the checks after reopening expect each off
		// and saved under its own key.
		Messages.tap(f.getView().findViewById(R.id.agree_stranger_find_me));
		Messages.tap(f.getView().findViewById(R.id.agree_stranger_consult));
		Messages.tap(f.tvActionBarLeft);
		f = open(main, "陌生患者咨询", UnknowPatientFragment.class);
		assertFalse(((CheckBox) f.getView().findViewById(R.id.agree_stranger_find_me)).isChecked());
		assertFalse(((CheckBox) f.getView().findViewById(R.id.agree_stranger_consult)).isChecked());
		assertFalse(saved(main, "isFindMe") || saved(main, "isPatiendTalk"));
	}

	/** Each stranger screen, opened empty, loses its "暂无…" once a stranger writes and the user comes back to it. */
	@Test
	public void theEmptyHintGoesOnceAStrangerWrites() {
		// A fresh doctor has no conversations, so both screens start with their empty hint.
		Map<String, Object> me = Messages.newDoctor("罗兰");
		MainActivity main = Messages.tab((String) me.get("mobile"));
		UnknowPatientFragment patients = open(main, "陌生患者咨询", UnknowPatientFragment.class);
		assertTrue(Screens.texts(patients.getView()).contains("暂无陌生患者咨询"));
		// The message arrives while the screen is open; the screen is checked only after a pause
		// and resume, so the new row is expected from what the fragment does on coming back.
		arrives("user9105", "医生您好", me, "2");
		Messages.leaveAndReturn(main);
		String screen = Screens.texts(patients.getView());
		// The trailing newline makes the text a line of its own, and no "暂无" may remain.
		assertTrue(screen, screen.contains("医生您好\n") && !screen.contains("暂无"));

		// Going back to the message home is needed before the other screen can be opened from its
		// list.
		Messages.tap(patients.tvActionBarLeft);
		UnknowAllianceFragment doctors = open(main, "陌生医盟消息", UnknowAllianceFragment.class);
		assertTrue(Screens.texts(doctors.getView()).contains("暂无陌生医盟消息"));
		arrives("doctor5", "请教一个病例", me, "4");
		Messages.leaveAndReturn(main);
		screen = Screens.texts(doctors.getView());
		assertTrue(screen, screen.contains("请教一个病例\n") && !screen.contains("暂无"));
	}

	/**
	 * A chat opened and left without a word doesn't stop either stranger screen; on each, a picture's
	 * row shows no text, and the row of a message without names, reusing the picture's row view,
	 * shows no name.
	 */
	@Test
	public void eachRowShowsOnlyItsOwnConversation() {
		Map<String, Object> me = Messages.newDoctor("葛青");
		MainActivity main = Messages.tab((String) me.get("mobile"));
		// What opening a chat with someone new does (ChatActivity), left without writing.
		EMChatManager.getInstance().getConversation("user9107");
		arrives("user9108", "您好", me, "2");
		arrives("doctor6", "您好", me, "4");
		// The pictures are a minute newer than the text messages, so each comes first on its
		// screen.
		pictureArrives("user9109", "钟灵", me, "2");
		pictureArrives("doctor7", "钟秀", me, "4");

		UnknowPatientFragment patients = open(main, "陌生患者咨询", UnknowPatientFragment.class);
		assertOwnRows((ListView) patients.getView().findViewById(R.id.chat_list_view), "钟灵");
		Messages.tap(patients.tvActionBarLeft);
		UnknowAllianceFragment doctors = open(main, "陌生医盟消息", UnknowAllianceFragment.class);
		assertOwnRows((ListView) doctors.getView().findViewById(R.id.chat_list_view_alliance), "钟秀");
	}

	/** The picture (newest) comes first and shows only its sender; the nameless message, bound into its view, no name. */
	private static void assertOwnRows(ListView list, String sender) {
		// Each screen has two rows, its text message and its picture; the empty conversation and
		// the other relation's messages add none.
		Screens.waitFor(() -> list.getCount() == 2);
		String screen = Screens.texts(list);
		// The picture's row gives only the sender's name and the nameless row only its text, so
		// the joined screen starts with the name and then that text.
		assertTrue(screen, screen.startsWith(sender + "\n您好\n"));
		ListAdapter rows = list.getAdapter();
		// Row 0's view is passed as convertView for row 1, as the list does when recycling; the
		// name left from the picture row must be cleared.
		View reused = rows.getView(1, rows.getView(0, null, list), list);
		assertEquals("", ((TextView) reused.findViewById(R.id.name)).getText().toString());
	}

	/** A picture that someone named sends to me, a minute newer than the messages before it. */
	private static void pictureArrives(String from, String name, Map<String, Object> me, String relation) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
		m.addBody(new ImageMessageBody("http://img.example/v1/tfs/pic.jpg"));
		m.setFrom(from);
		m.setReceipt("doctor" + me.get("id"));
		// Sixty seconds ahead of now keeps the picture newer than the text messages sent just
		// before.
		m.setMsgTime(System.currentTimeMillis() + 60000);
		m.setAttribute("senderName", name);
		m.setAttribute("senderHeadImg", "pat.jpg");
		m.setAttribute("receiverName", (String) me.get("doctor_name"));
		m.setAttribute("receiverHeadImg", "docnew.jpg");
		m.setAttribute("messageRelation", relation);
		EMChatManager.getInstance().receiveMessage(m);
	}

	/** A message that someone sends to me arrives in the chat service (relation 2 patient, 4 alliance doctor). */
	private static void arrives(String from, String text, Map<String, Object> me, String relation) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		m.setReceipt("doctor" + me.get("id"));
		// No sender name or avatar attributes are set, which is why these rows show no name.
		m.setAttribute("messageRelation", relation);
		EMChatManager.getInstance().receiveMessage(m);
	}
}
