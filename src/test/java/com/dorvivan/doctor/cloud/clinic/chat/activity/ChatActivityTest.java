/*
 * Drives the one-to-one chat from the messages home. Tapping a friend's row opens ChatActivity,
 * whose list shows the stored conversation. A sent text then lands in the chat SDK's conversation
 * with sender and receiver attributes, and it reappears on the home lists of both doctors. A
 * second test follows a picture message into the full-screen viewer and out again. Both tests log
 * in and land on the messages tab through Messages.tab, and they wait on asynchronous loads
 * through Screens.waitFor.
 */
package com.dorvivan.doctor.cloud.clinic.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.message.Messages;
import com.dorvivan.yiyuntong.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** From the message home, the chat with the friend 李华 (doctor 4). */
	private static ChatActivity friendChat(MainActivity main) {
		// Messages.row waits for the row that holds the name and tap clicks it; Screens.next then
		// returns the activity the click started.
		Messages.tap(Messages.row((ListView) main.findViewById(R.id.xListView), "李华"));
		return Screens.next(main, ChatActivity.class);
	}

	@Test
	public void aChatShowsItsMessagesAndSendsATextThatTheHomeShows() {
		MainActivity main = Messages.tab("13800000001");
		ChatActivity chat = friendChat(main);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat_messages);
		View row = Messages.row(messages, "张主任，这张心电图麻烦您看一下");
		assertTrue(Screens.texts(row).startsWith("李华\n"));
		// Avatars load off the main thread, so the test idles until the image view has a drawable
		// instead of checking at once.
		Screens.waitFor(() -> ((ImageView) row.findViewById(R.id.iv_chat_item_avatar)).getDrawable() != null);
		EMConversation c = EMChatManager.getInstance().getConversation("doctor4");
		// The conversation id is the string doctor followed by the doctor id; opening the chat
		// leaves no unread messages in it.
		assertEquals(0, c.getUnreadMsgCount());

		Screens.type(chat, R.id.et_chat_content, "好的，我下午看");
		Messages.tap(chat.findViewById(R.id.btn_chat_send));
		assertTrue(Screens.texts(Messages.row(messages, "好的，我下午看")).startsWith("张明\n"));
		EMMessage sent = c.getLastMessage();
		// A flat array of name and value pairs: the loop steps by two, so attributes[i] is a key
		// and attributes[i + 1] its expected value, and an attribute the message lacks reads as
		// null and fails.
		String[] attributes = { "senderName", "张明", "senderHeadImg", "doc1.jpg", "receiverName", "李华",
				"receiverHeadImg", "doc4.jpg", "messageRelation", "5" };
		for (int i = 0; i < attributes.length; i += 2) {
			assertEquals(attributes[i + 1], sent.getStringAttribute(attributes[i], null));
		}

		chat.finish();
		Messages.leaveAndReturn(main);
		// back at the top of the list, which the tap on 李华's row scrolled
		ListView list = (ListView) main.findViewById(R.id.xListView);
		list.setSelection(0);
		Screens.waitFor(() -> list.getFirstVisiblePosition() == 0);
		String home = Screens.texts(list);
		// A home row lists the chat's name and then its latest text; passing the whole text as the
		// message shows what was there on failure.
		assertTrue(home, home.contains("讨论组\n李华\n好的，我下午看\n"));

		// 李华 gets it when he logs in.
		MainActivity his = Messages.tab("13800000004");
		String theirs = Screens.texts(his.findViewById(R.id.xListView));
		assertTrue(theirs, theirs.contains("张明\n好的，我下午看\n"));
	}

	@Test
	public void aChatPictureOpensFullScreen() {
		MainActivity main = Messages.tab("13800000001");
		ChatActivity chat = friendChat(main);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat_messages);
		View picture = null;
		// No upper bound: the loop relies on a row with a shown picture being among the list's
		// attached children.
		for (int i = 0; picture == null; i++) {
			View v = messages.getChildAt(i).findViewById(R.id.iv_chat_item_picture);
			picture = v.isShown() ? v : null;
		}
		Messages.tap(picture);
		ShowBigImage big = Screens.next(chat, ShowBigImage.class);
		// The viewer receives the picture's remote URL as the remotepath extra.
		assertEquals("http://img.clinic-images.example/v1/tfs/ecg821.jpg", big.getIntent().getStringExtra("remotepath"));
		ImageView image = (ImageView) big.findViewById(R.id.iv_show_big_image);
		Screens.waitFor(() -> image.getDrawable() != null);
		// A tap on the loaded full-size image finishes the viewer.
		Messages.tap(image);
		assertTrue(big.isFinishing());
	}
}
