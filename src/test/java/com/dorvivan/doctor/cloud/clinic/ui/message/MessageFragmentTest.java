package com.dorvivan.doctor.cloud.clinic.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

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
		assertTrue(screen, screen.contains("系统消息\n陌生医盟消息\n陌生患者咨询\n讨论组\n孙悦\n复查结果出来了\n"));
		long last = Long.MAX_VALUE;
		for (int p = 5; p < list.getCount() - 1; p++) {
			long time = ((EMConversation) list.getItemAtPosition(p)).getLastMessage().getMsgTime();
			assertTrue(time <= last);
			last = time;
		}
		EMConversation c = EMChatManager.getInstance().getConversation("user9101");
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
		Messages.leaveAndReturn(main);

		Messages.tap(Messages.row(list(main), "吴桐"));
		Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("user9103", started.getStringExtra("userId"));
		assertNull(started.getStringExtra("groupId"));
	}
}
