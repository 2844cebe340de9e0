/*
 * Checks that a discussion group, reached from the message home, opens ChatActivity in group mode
 * with the group's id, and that the chat shows the group's name and seeded messages.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkFragmentTest {
	@Test
	public void aDiscussionGroupOpensItsGroupChat() {
		MainActivity main = Messages.tab("13800000001");
		Messages.tap(Messages.row((ListView) main.findViewById(R.id.xListView), "讨论组"));
		ListView groups = (ListView) Messages.top(main, TalkFragment.class).getView().findViewById(R.id.lv_talk_group);
		// The group rows load after the screen opens, so the test waits for the name and
		// description lines.
		Screens.waitFor(() -> Screens.texts(groups).contains("高血压病例讨论组\n疑难高血压病例的讨论"));

		Messages.tap(Messages.row(groups, "高血压病例讨论组"));
		ChatActivity chat = Screens.next(main, ChatActivity.class);
		// The default 0 makes a missing extra fail this check.
		assertEquals(ChatActivity.CHATTYPE_GROUP, chat.getIntent().getIntExtra("chatType", 0));
		assertEquals("tg501", chat.getIntent().getStringExtra("groupId"));
		// The decor view holds the title bar as well as the messages, so both the group name and a
		// message are found.
		String screen = Screens.texts(chat.getWindow().getDecorView());
		assertTrue(screen, screen.contains("高血压病例讨论组") && screen.contains("李华\n本周的病例讨论定在周五下午"));
	}
}
