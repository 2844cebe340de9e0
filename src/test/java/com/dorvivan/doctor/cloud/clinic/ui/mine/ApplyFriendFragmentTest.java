/*
 * Drives the friend-request flow end to end through the screens and the Backend tables. In the
 * first case, one doctor sends a request with a message and the recipient agrees from his system
 * messages. The sender's friend list then holds the recipient. The second case shows that asking
 * someone who is already a friend ends in a refusal toast. Both cases go through ask, which always
 * logs in afresh as 13800000001 and reaches the apply screen from the department list.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.message.Messages;
import com.dorvivan.doctor.cloud.clinic.ui.message.SysMsgFragment;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApplyFriendFragmentTest {
	/** From my department's list, asks the doctor (by the row's "加好友" or the card's), types the message, submits. */
	static void ask(String name, String message, boolean card) {
		MainActivity main = Friends.mine("13800000001");
		// tvSameDepart opens the same-department list, so ask can only reach doctors listed there.
		Friends.top(main, MyFriendFragment.class).findViewById(R.id.tvSameDepart).performClick();
		// With card set, the id passed is 0, which Friends.tap takes to mean the whole row, so the
		// doctor's card opens; otherwise the row's own add-friend button is tapped.
		Friends.tap(Friends.list(main, MyFriendSortFragment.class), name, card ? 0 : R.id.same_area_addfriend);
		if (card) {
			View info = Friends.top(main, MyFriendInfoFragment.class);
			info.findViewById(R.id.tvActionBarRight).performClick();
			info.findViewById(R.id.addFriend).performClick();
		}
		View apply = Friends.top(main, ApplyFriendFragment.class);
		((EditText) apply.findViewById(R.id.et_applyFriend)).setText(message);
		apply.findViewById(R.id.tvActionBarRight).performClick();
		// The check runs right after the click, before any reply is handled, so it asserts that
		// the submit button turns off at once.
		assertTrue(!apply.findViewById(R.id.tvActionBarRight).isEnabled());
	}

	@Test
	public void aRequestCarriesMyMessageAndOnceAgreedWeAreFriends() {
		Map<String, Object> zheng = Friends.doctor("郑和", "北京协和医院", "心内科");
		ask("郑和", "我是心内科张明，想和您交流病例", true);
		Screens.waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The stored request is found by the recipient's id; doctor_id "1" must be the doctor ask
		// logs in as.
		Map<String, Object> r = Backend.first("friend_request", "friend_id", zheng.get("id"));
		assertEquals("1", r.get("doctor_id"));

		MainActivity his = Messages.tab((String) zheng.get("mobile"));
		// The recipient logs in on his own main screen and opens the system messages row, where
		// the request arrives.
		Messages.tap(Messages.row((ListView) his.findViewById(R.id.xListView), "系统消息"));
		ListView sys = (ListView) Messages.top(his, SysMsgFragment.class).getView().findViewById(R.id.sys_msg_listview);
		String asked = "张明申请添加您为好友：我是心内科张明，想和您交流病例";
		Screens.waitFor(() -> Screens.texts(sys).contains(asked));
		View row = Messages.row(sys, asked);
		Messages.tap(row.findViewById(R.id.sysMsgFragment_agreeBtn));
		Screens.waitFor(() -> "1".equals(r.get("status")));

		MainActivity main = Friends.mine("13800000001");
		ListView friends = Friends.list(main, MyFriendFragment.class);
		// Finding the row is itself the check that the new friend is listed.
		Messages.row(friends, "郑和");
	}

	@Test
	public void aRequestToAFriendIsRefused() {
		// 李华 is among this doctor's friends (MyFriendFragmentTest finds him in the list), so the
		// request is refused.
		ask("李华", "你好", false);
		Screens.waitFor(() -> "对方已是您的好友".equals(ShadowToast.getTextOfLatestToast()));
	}
}
