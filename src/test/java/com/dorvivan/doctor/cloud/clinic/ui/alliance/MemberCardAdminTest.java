/*
 * Tests that an alliance master can switch a member's admin role from the doctor card reached
 * through the alliance detail's member tab. The card helper goes from the detail to the member
 * tab, clicks the row and opens the card's action-bar menu. Each test seeds a master, a plain
 * member and an alliance through AllianceFragmentTest helpers, and then watches that member's
 * record map. One test covers the set-then-cancel round trip. The other deletes the record before
 * the click, so the change is refused and the card must stay as it was.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyFriendInfoFragment;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** The Mine area's doctor card (MyFriendInfoFragment) opened by an alliance master from the member list. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardAdminTest {
	/** Opens the card of the member from the alliance's member tab and its "... " menu; returns the card. */
	private static View card(MainActivity main, String union, String member) {
		// The member rows load after the tab opens, so the named row is waited for before it is
		// clicked.
		ListView members = AllianceDetailFragmentTest.tab(AllianceDetailFragmentTest.detail(main, 1, union),
				R.id.tab_alliance_member, 3);
		Screens.waitFor(() -> Alliances.find(members, member) > 0);
		Alliances.click(members, member);
		View card = Alliances.top(main, MyFriendInfoFragment.class).getView();
		// Opens the card's menu, so callers see the dialog that holds addAdmin.
		card.findViewById(R.id.tvActionBarRight).performClick();
		return card;
	}

	@Test
	public void theMasterSetsAndCancelsAnAdminFromTheCard() {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("柳青");
		Map<String, Object> he = Alliances.doctor("石磊");
		Map<String, Object> union = AllianceFragmentTest.alliance(me.get("id"), "管理员联盟" + Backend.newId(),
				"2014-01-01 00:00:00");
		// This is the record map itself as held in the table, so the waits below see is_admin
		// change when the backend changes it.
		Map<String, Object> his = AllianceFragmentTest.member(union.get("id"), he.get("id"), "0");
		MainActivity main = Alliances.open((String) me.get("mobile"));
		View card = card(main, (String) union.get("name"), "石磊");
		// A plain member's menu offers setting an admin, not cancelling one.
		assertEquals("设置管理员\n加为好友\n发消息\n", Screens.texts(card.findViewById(R.id.dialog)));
		card.findViewById(R.id.addAdmin).performClick();
		// Waits for the record change and for the result dialog together, since the dialog can
		// come after the record is written.
		Screens.waitFor(() -> "1".equals(his.get("is_admin")) && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMsg) != null);
		assertEquals("操作成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMsg)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

		// Goes back and reopens the card, so the label reflects the stored role rather than a
		// change made only on screen.
		main.onBackPressed();
		card = card(main, (String) union.get("name"), "石磊");
		assertEquals("取消管理员", ((TextView) card.findViewById(R.id.addAdmin)).getText().toString());
		card.findViewById(R.id.addAdmin).performClick();
		// Cancelling writes is_admin back to "0".
		Screens.waitFor(() -> "0".equals(his.get("is_admin")));
	}

	@Test
	public void aChangeTheServerRefusesIsNotShownAsDone() {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("程远");
		Map<String, Object> he = Alliances.doctor("方舟");
		Map<String, Object> union = AllianceFragmentTest.alliance(me.get("id"), "拒绝联盟" + Backend.newId(),
				"2014-01-01 00:00:00");
		Map<String, Object> his = AllianceFragmentTest.member(union.get("id"), he.get("id"), "0");
		MainActivity main = Alliances.open((String) me.get("mobile"));
		View card = card(main, (String) union.get("name"), "方舟");
		// With the membership record gone, the change is refused with the toast awaited below.
		Backend.table("alliance_member").remove(his);
		card.findViewById(R.id.addAdmin).performClick();
		Screens.waitFor(() -> "该医生不是医盟的普通成员".equals(ShadowToast.getTextOfLatestToast()));
		// No success dialog may appear; a latest dialog without tvDialogMsg counts as none.
		assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMsg) == null);
		// assertSame shows the card was neither closed nor replaced, and its label still offers
		// setting an admin.
		assertSame(card, Alliances.top(main, MyFriendInfoFragment.class).getView());
		assertEquals("设置管理员", ((TextView) card.findViewById(R.id.addAdmin)).getText().toString());
	}
}
