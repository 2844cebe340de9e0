/*
 * Tests for the message tab of MainActivity. The list shows four fixed entries first, then the
 * conversations held by EMChatManager, newest first. Messages is used to send or receive a
 * message, open the tab for an account and tap or long-press a row. The checks cover opening a
 * chat, deleting a conversation from the context menu, and rows that the list recycles. Those
 * include the row first built for the "no messages" placeholder and rows reused across
 * conversations.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.yiyuntong.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.xListView);
	}

	@Test
	public void theHomeListsTheFixedEntriesThenConversationsNewestFirstAndOpensOne() {
		Messages.send("user9101", "孙悦", "doctor1", "张明", "复查结果出来了", "2");
		MainActivity main = Messages.tab("13800000001");
		ListView list = list(main);
		String screen = Screens.texts(list);
		// The four fixed entries come first, then the new conversation's name and last text.
		assertTrue(screen, screen.contains("系统消息\n陌生医盟消息\n陌生患者咨询\n讨论组\n孙悦\n复查结果出来了\n"));
		long last = Long.MAX_VALUE;
		// Every message time from position 5 to the second-last row must be no later than the one
		// before it, so the newest comes first.
		for (int p = 5; p < list.getCount() - 1; p++) {
			long time = ((EMConversation) list.getItemAtPosition(p)).getLastMessage().getMsgTime();
			assertTrue(time <= last);
			last = time;
		}
		EMConversation c = EMChatManager.getInstance().getConversation("user9101");
		// The conversation holds one unread message before it is opened and none once the chat has
		// started.
		assertEquals(1, c.getUnreadMsgCount());

		Messages.tap(Messages.row(list, "孙悦"));
		ChatActivity chat = Screens.next(main, ChatActivity.class);
		assertEquals("user9101", chat.getIntent().getStringExtra("userId"));
		assertEquals("孙悦", chat.getIntent().getStringExtra("receiverName"));
		assertEquals("2", chat.getIntent().getStringExtra("messageRelation"));
		assertEquals(0, c.getUnreadMsgCount());
	}

	@Test
	public void aLongPressDeletesAConversation() {
		Messages.send("user9102", "钱进", "doctor1", "张明", "谢谢医生", "2");
		MainActivity main = Messages.tab("13800000001");
		Messages.longPress(Messages.row(list(main), "钱进"));
		// The long press shows the window's context menu; the user picks its one item.
		Menu menu = ReflectionHelpers.getField(main.getWindow(), "mContextMenu");
		assertEquals("删除该聊天", menu.getItem(0).getTitle());
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		Screens.waitFor(() -> !Screens.texts(list(main)).contains("钱进"));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("user9102"));
	}

	/** A row the list recycles (here the "no messages" placeholder's) opens the conversation it shows. */
	@Test
	public void aRecycledRowOpensTheConversationItShows() {
		Map<String, Object> doctor = Messages.newDoctor("周新");
		MainActivity main = Messages.tab((String) doctor.get("mobile"));
		// A new doctor has no conversations, so the list shows the "no messages" row.
		assertTrue(Screens.texts(list(main)).contains("您当前无任何消息"));

		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("周医生您好"));
		m.setFrom("user9103");
		m.setReceipt("doctor" + doctor.get("id"));
		m.setAttribute("senderName", "吴桐");
		m.setAttribute("senderHeadImg", "pat.jpg");
		m.setAttribute("receiverName", "周新");
		m.setAttribute("receiverHeadImg", "docnew.jpg");
		m.setAttribute("messageRelation", "2");
		EMChatManager.getInstance().receiveMessage(m);
		// Leaving the tab and coming back makes the list show the message just received.
		Messages.leaveAndReturn(main);

		Messages.tap(Messages.row(list(main), "吴桐"));
		Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("user9103", started.getStringExtra("userId"));
		// With no groupId the chat opens as a one-to-one conversation with user9103.
		assertNull(started.getStringExtra("groupId"));
	}

	/** On a small screen the fixed rows keep their labels once the "no messages" row has been scrolled to and away. */
	@Test
	public void theFixedRowsKeepTheirLabelsAfterTheNoMessagesRowScrolledPast() {
		// A screen only 220dp tall makes the list short enough that it has to scroll to reach the
		// "no messages" row.
		RuntimeEnvironment.setQualifiers("+h220dp");
		Map<String, Object> doctor = Messages.newDoctor("郑和");
		MainActivity main = Messages.tab((String) doctor.get("mobile"));
		ListView list = list(main);
		Screens.waitFor(() -> Screens.texts(list).contains("系统消息\n"));
		// Dragging up 300 px and then down 300 px scrolls the "no messages" row into view and away
		// again before the labels are read.
		drag(list, -300);
		drag(list, 300);
		String screen = Screens.texts(list);
		assertTrue(screen, screen.contains("系统消息\n陌生医盟消息\n陌生患者咨询\n"));
	}

	/** A conversation whose last message doesn't name me, bound into another's row view, shows no other's name. */
	@Test
	public void aRecycledRowShowsNoOtherConversationsName() {
		Messages.send("user9110", "冯雪", "doctor1", "张明", "您好", "2");
		Messages.send("user9111", "陈晨", "doctor1", "张医生", "您好", "2");
		MainActivity main = Messages.tab("13800000001");
		ListView list = list(main);
		Screens.waitFor(() -> Screens.texts(list).contains("冯雪"));
		// Positions are counted in the wrapped adapter, so the loop starts at 4, just after the
		// four fixed entries.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int named = -1;
		int other = -1;
		for (int p = 4; p < rows.getCount(); p++) {
			String user = ((EMConversation) rows.getItem(p)).getUserName();
			named = "user9110".equals(user) ? p : named;
			other = "user9111".equals(user) ? p : other;
		}
		// The row view built for user9110 is bound again to user9111, whose message gives a
		// receiver name other than the logged-in doctor's; the name field must come out empty
		// rather than keep user9110's.
		View reused = rows.getView(other, rows.getView(named, null, list), list);
		assertEquals("", ((TextView) reused.findViewById(R.id.name)).getText().toString());
	}

	/** A finger drags the list by dy pixels, slowly enough that it stops where it is let go. */
	private static void drag(ListView list, int dy) {
		// An upward drag starts 5 px above the bottom and a downward one 5 px below the top, so
		// the whole distance stays inside the list.
		int from = dy < 0 ? list.getHeight() - 5 : 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// The finger moves 5 px at a time, 10 ms apart. For dy = −300 that makes 60 moves over 600
		// ms, and the finger is lifted 500 ms later at the end point. The list sees almost no
		// speed at release and stops there instead of flinging.
		for (int d = 5; d <= Math.abs(dy); d += 5) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * d, MotionEvent.ACTION_MOVE, 100, from + Integer.signum(dy) * d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * Math.abs(dy) + 500, MotionEvent.ACTION_UP, 100, from + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
