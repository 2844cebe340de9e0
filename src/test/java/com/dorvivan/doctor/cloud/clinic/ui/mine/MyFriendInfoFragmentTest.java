/*
 * Opens 王芳's card from the same-hospital list and checks the profile fields it shows. It then
 * opens the right-hand menu and starts a chat from it. The chat's intent extras are checked
 * against the doctor's id.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFriendInfoFragmentTest {
	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aDoctorsCardShowsDepartmentExpertiseAndIdAndSendsAMessage() {
		MainActivity main = Friends.mine("13800000001");
		Friends.top(main, MyFriendFragment.class).findViewById(R.id.tvSameHospital).performClick();
		Friends.tap(Friends.list(main, MyFriendSortFragment.class), "王芳", 0);
		View card = Friends.top(main, MyFriendInfoFragment.class);
		assertEquals("王芳", text(card, R.id.tvName));
		assertEquals("内分泌科", text(card, R.id.tvDepart));
		assertEquals("糖尿病", text(card, R.id.tvDisease));
		assertEquals("5", text(card, R.id.tvId));

		card.findViewById(R.id.tvActionBarRight).performClick();
		// The menu shows its two actions in this order.
		assertEquals("加为好友\n发消息\n", Screens.texts(card.findViewById(R.id.dialog)));
		card.findViewById(R.id.sendMessage).performClick();
		ChatActivity chat = Screens.next(main, ChatActivity.class);
		assertEquals("王芳", text(chat.getWindow().getDecorView(), R.id.tvTitle));
		// The chat user id is "doctor" followed by the id the card shows, 5.
		assertEquals("doctor5", chat.getIntent().getStringExtra("userId"));
		assertEquals("4", chat.getIntent().getStringExtra("messageRelation"));
	}
}
