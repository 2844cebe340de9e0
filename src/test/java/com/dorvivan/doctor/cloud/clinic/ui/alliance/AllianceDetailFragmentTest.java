/*
 * Exercises the alliance detail screen against the in-process Backend. It covers the profile,
 * dynamics, activities and members pages, applying to join, a second application while one is
 * pending, leaving, and the master's refused leave. It also covers the member row's actions, the
 * group chat entry, member paging across a failed load, and photos in reused rows. Each test
 * starts the Backend and seeds rows whose names carry Backend.newId, so data left by other tests
 * cannot clash. It then logs in with Alliances.open and reaches the alliance through the static
 * detail helper. Other alliance tests reuse detail, button and tab as well.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.ui.mine.ApplyFriendFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyFriendInfoFragment;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AllianceDetailFragmentTest {
	/**
	 * A creation time far in the future sorts seeded alliances and activities ahead of older data
	 * in the newest-first lists, so they show on the first page.
	 */
	private static final String NEW = "2099-01-01 00:00:00";

	@Test
	public void showsProfileDynamicsActivitiesAndMembers() throws Exception {
		Backend.start();
		Map<String, Object> act = new LinkedHashMap<String, Object>();
		act.put("union_id", "302");
		act.put("doctor_id", "6");
		act.put("title", "卒中筛查进社区");
		act.put("content", "免费颈动脉超声筛查");
		act.put("address", "天坛社区服务中心");
		act.put("status", "1");
		act.put("create_time", NEW);
		// Backend.insert stores the activity for alliance 302, which already exists in the seeded
		// data and whose profile and tabs the test reads.
		Backend.insert("activity", act);
		MainActivity main = Alliances.open("13800000001");
		AllianceDetailFragment detail = detail(main, 0, "脑卒中防治联盟");
		View page0 = Alliances.page(detail, R.id.alliance_detail_viewPager, 0).getView();
		Screens.waitFor(() -> ((ImageView) page0.findViewById(R.id.alliance_img)).getDrawable() != null);
		String profile = Alliances.texts(page0);
		// Expected counts come from the Backend tables through dynamics and Alliances.members, not
		// from fixed numbers, so rows that other tests add keep the check true.
		assertTrue(profile, profile.contains("盟主：陈刚\n") && profile.contains("文章：" + dynamics("302") + "篇")
				&& profile.contains("成员：" + Alliances.members("302") + "人") && profile.contains("欢迎各位医生加入")
				&& profile.contains("脑卒中的早期识别与康复") && profile.contains("申请入盟"));

		ListView dynamics = tab(detail, R.id.tab_alliance_dynamic, 1);
		// The dynamics page loads asynchronously; the wait for an exact count ties the page to the
		// rows that dynamics counts, those whose status is not 0.
		Screens.waitFor(() -> Alliances.rows(dynamics) == dynamics("302"));
		assertTrue(Alliances.row(dynamics, Alliances.find(dynamics, "脑卒中早期识别口诀")).contains("来源 ：陈刚"));

		ListView activities = tab(detail, R.id.tab_alliance_activity, 2);
		Screens.waitFor(() -> Alliances.find(activities, "卒中筛查进社区") > 0);
		Alliances.click(activities, "卒中筛查进社区");
		// Clicking an activity opens DynamicWebView; the test then fetches the URL the web view
		// loaded and checks that the served HTML holds the seeded title and address.
		DynamicWebView page = Screens.next(main, DynamicWebView.class);
		String url = shadowOf((WebView) page.findViewById(R.id.wv_dynamic_detail)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("卒中筛查进社区") && html.contains("天坛社区服务中心"));
		}

		ListView members = tab(detail, R.id.tab_alliance_member, 3);
		Screens.waitFor(() -> Alliances.rows(members) == Alliances.members("302"));
		// As in the other checks here, member rows are addressed from 1, and the master comes
		// first.
		assertTrue(Alliances.row(members, 1).startsWith("盟主\n陈刚\n"));
	}

	@Test
	public void appliesToJoinWithAReason() {
		Backend.start();
		Map<String, Object> doctor = Alliances.doctor("郑凯");
		// The master is doctor 5, not the newly made doctor, so the logged-in doctor is no member
		// and the profile button offers to apply.
		Map<String, Object> union = AllianceFragmentTest.alliance("5", "申请联盟" + Backend.newId(), NEW);
		MainActivity main = Alliances.open((String) doctor.get("mobile"));
		Button button = button(detail(main, 0, (String) union.get("name")));
		assertEquals("申请入盟", button.getText().toString());
		button.performClick();
		// top waits until the apply fragment has replaced the detail in the container and has its
		// view.
		AllianceApplyFragment apply = Alliances.top(main, AllianceApplyFragment.class);
		((EditText) apply.getView().findViewById(R.id.etContent)).setText("希望参与糖尿病义诊");
		apply.tvActionBarRight.performClick();
		// Submitting pops back to the detail; the toast and the membership row show that the
		// application was stored as pending, with status 0 and the typed reason.
		Alliances.top(main, AllianceDetailFragment.class);
		assertEquals("申请已提交，请等待盟主审核", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = Alliances.membership((String) union.get("id"), doctor.get("id"));
		assertEquals("0", row.get("status"));
		assertEquals("希望参与糖尿病义诊", row.get("join_cause"));
	}

	@Test
	public void aPendingApplicationIsNotSentTwice() {
		Backend.start();
		Map<String, Object> doctor = Alliances.doctor("冯涛");
		Map<String, Object> union = AllianceFragmentTest.alliance("5", "待审联盟" + Backend.newId(), NEW);
		// member stores status 1; because it returns the very map it added to the table, setting
		// status to 0 turns that membership into a pending application.
		AllianceFragmentTest.member(union.get("id"), doctor.get("id"), "0").put("status", "0");
		MainActivity main = Alliances.open((String) doctor.get("mobile"));
		button(detail(main, 0, (String) union.get("name"))).performClick();
		AllianceApplyFragment apply = Alliances.top(main, AllianceApplyFragment.class);
		((EditText) apply.getView().findViewById(R.id.etContent)).setText("再次申请");
		apply.tvActionBarRight.performClick();
		Alliances.top(main, AllianceDetailFragment.class);
		assertEquals("您已提交过申请，请等待盟主审核", ShadowToast.getTextOfLatestToast());
		// The empty join_cause that member wrote is still there, so the second reason was never
		// stored.
		assertEquals("", Alliances.membership((String) union.get("id"), doctor.get("id")).get("join_cause"));
	}

	@Test
	public void leavesAnAllianceAfterConfirming() {
		Backend.start();
		Map<String, Object> doctor = Alliances.doctor("蒋军");
		Map<String, Object> union = AllianceFragmentTest.alliance("5", "退出联盟" + Backend.newId(), NEW);
		AllianceFragmentTest.member(union.get("id"), doctor.get("id"), "0");
		MainActivity main = Alliances.open((String) doctor.get("mobile"));
		// Tab 1 is the doctor's own alliances, where a member finds it.
		Button button = button(detail(main, 1, (String) union.get("name")));
		assertEquals("退出医盟", button.getText().toString());
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定退出医盟？", shadowOf(dialog).getMessage().toString());
		// Confirming sends the leave; the button label changes back only after the reply arrives,
		// hence the wait.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "申请入盟".equals(button.getText().toString()));
		assertEquals("您已退出该医盟", ShadowToast.getTextOfLatestToast());
		// membership returns null, so leaving removed the row instead of changing its status.
		assertNull(Alliances.membership((String) union.get("id"), doctor.get("id")));

		// Back empties the container; reopening the alliance from the all list shows that a fresh
		// detail also offers to apply.
		main.onBackPressed();
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) == null);
		assertEquals("申请入盟", button(detail(main, 0, (String) union.get("name"))).getText().toString());
	}

	@Test
	public void theMasterCannotLeave() {
		Backend.start();
		Map<String, Object> doctor = Alliances.doctor("韩梅");
		// Here the logged-in doctor is the master, whose membership alliance() writes with
		// is_master 1.
		Map<String, Object> union = AllianceFragmentTest.alliance(doctor.get("id"), "盟主联盟" + Backend.newId(), NEW);
		MainActivity main = Alliances.open((String) doctor.get("mobile"));
		Button button = button(detail(main, 1, (String) union.get("name")));
		button.performClick();
		// Confirming still sends the request; the server answers with a refusal that arrives as a
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "盟主不能退出医盟".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Alliances.membership((String) union.get("id"), doctor.get("id")).get("is_master"));
		// the refused leave keeps her in: the button still offers to leave
		assertEquals("退出医盟", button.getText().toString());
	}

	@Test
	public void aMemberRowMessagesBefriendsAndOpensTheCard() {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("秦岚");
		Map<String, Object> other = Alliances.doctor("许诺");
		Map<String, Object> union = AllianceFragmentTest.alliance(me.get("id"), "成员联盟" + Backend.newId(), NEW);
		AllianceFragmentTest.member(union.get("id"), other.get("id"), "0");
		MainActivity main = Alliances.open((String) me.get("mobile"));
		ListView members = tab(detail(main, 1, (String) union.get("name")), R.id.tab_alliance_member, 3);
		Screens.waitFor(() -> Alliances.rows(members) == 2);
		// Row 1 is the master, who is the logged-in doctor; row 2 is the other member, shown with
		// both action buttons.
		assertTrue(Alliances.row(members, 2).contains("许诺\n北京协和医院\n心内科\n加好友\n发消息"));

		// Clicking the row itself, not one of its buttons, opens the member's card.
		Alliances.click(members, "许诺");
		MyFriendInfoFragment card = Alliances.top(main, MyFriendInfoFragment.class);
		assertTrue(Alliances.texts(card.getView()).contains("许诺"));
		main.onBackPressed();

		ListView again = tab(Alliances.top(main, AllianceDetailFragment.class), R.id.tab_alliance_member, 3);
		Screens.waitFor(() -> Alliances.rows(again) == 2);
		// getView with no convertView builds a fresh row bound to position 2, so its buttons can
		// be clicked without the list being laid out.
		again.getAdapter().getView(2, null, again).findViewById(R.id.tv_send_msg).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("chatType", 0));
		assertEquals("doctor" + other.get("id"), chat.getStringExtra("userId"));
		// chatType is 1 here and 2 for the alliance's group chat below; a chat started from a
		// member row carries messageRelation 4.
		assertEquals("4", chat.getStringExtra("messageRelation"));

		again.getAdapter().getView(2, null, again).findViewById(R.id.tv_add_friend).performClick();
		// The action bar's right button sends the friend request, which the Backend stores with
		// status 0 for the other doctor.
		Alliances.top(main, ApplyFriendFragment.class).tvActionBarRight.performClick();
		Screens.waitFor(() -> !Backend.where("friend_request", "friend_id", other.get("id")).isEmpty());
		Map<String, Object> request = Backend.where("friend_request", "friend_id", other.get("id")).get(0);
		assertEquals(me.get("id"), request.get("doctor_id"));
		assertEquals("0", request.get("status"));
	}

	@Test
	public void theProfileOpensTheGroupChat() {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("陆明");
		Map<String, Object> union = AllianceFragmentTest.alliance(me.get("id"), "群聊联盟" + Backend.newId(), NEW);
		MainActivity main = Alliances.open((String) me.get("mobile"));
		// Page 0 of the detail's pager is the profile, which holds the group chat entry.
		Fragment profile = Alliances.page(detail(main, 1, (String) union.get("name")), R.id.alliance_detail_viewPager, 0);
		profile.getView().findViewById(R.id.group_chat).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("chatType", 0));
		// The group id is the one alliance() sets, g followed by the alliance id.
		assertEquals("g" + union.get("id"), chat.getStringExtra("groupId"));
		assertEquals(union.get("name"), chat.getStringExtra("receiverName"));
	}

	@Test
	public void membersComePageByPageWithTheMasterFirst() {
		Backend.start();
		Map<String, Object> master = Alliances.doctor("白雪");
		Map<String, Object> union = AllianceFragmentTest.alliance(master.get("id"), "大联盟" + Backend.newId(), NEW);
		// Eleven members and the master make twelve, more than the ten rows of a first page, so a
		// second page is needed.
		for (int i = 0; i < 11; i++) {
			AllianceFragmentTest.member(union.get("id"), Alliances.doctor("成员" + i).get("id"), "0").put("create_time", "2015-01-01 08:00:00");
		}
		// Logs in as one of the members, found by name, so the alliance shows in that doctor's own
		// list.
		MainActivity main = Alliances.open((String) Backend.first("doctor", "doctor_name", "成员0").get("mobile"));
		ListView members = tab(detail(main, 1, (String) union.get("name")), R.id.tab_alliance_member, 3);
		Screens.waitFor(() -> Alliances.rows(members) == 10);
		assertTrue(Alliances.row(members, 1).startsWith("盟主\n白雪\n"));
		// the server refuses the second page once; the next load-more asks for it again
		Backend.Command list = Backend.commands.get("0206");
		AtomicBoolean refused = new AtomicBoolean();
		// The wrapper answers with an error only for page 1 and only once: getAndSet sets refused
		// on the first such call, and every later call goes to the saved command.
		Backend.commands.put("0206", p -> "1".equals(p.get("page")) && !refused.getAndSet(true) ? Backend.error("服务器繁忙") : list.run(p));
		// The finally puts the saved command back even when the wait fails, so later tests get the
		// normal 0206 answers.
		try {
			Screens.more(members);
			Screens.waitFor(() -> ShadowToast.showedToast("服务器繁忙"));
		} finally {
			Backend.commands.put("0206", list);
		}
		Screens.more(members);
		// Twelve rows after the retry shows that the failed load-more neither skipped the second
		// page nor added rows twice.
		Screens.waitFor(() -> Alliances.rows(members) == 12);
		assertTrue(Alliances.find(members, "成员10") > 0);
		// My own row has no 发消息; the row of another member that reuses its view has.
		View mine = members.getAdapter().getView(Alliances.find(members, "成员0"), null, members);
		assertTrue(Alliances.texts(members.getAdapter().getView(Alliances.find(members, "成员1"), mine, members)).contains("发消息"));
	}

	@Test
	public void aReusedMemberRowDropsThePhotoOfTheMemberItShowedBefore() {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("柏松");
		Map<String, Object> union = AllianceFragmentTest.alliance(me.get("id"), "头像联盟" + Backend.newId(), NEW);
		// Doctor 4 is an existing doctor with a photo; the second member is newly made.
		AllianceFragmentTest.member(union.get("id"), "4", "0");
		AllianceFragmentTest.member(union.get("id"), Alliances.doctor("殷实").get("id"), "0");
		MainActivity main = Alliances.open((String) me.get("mobile"));
		ListView members = tab(detail(main, 1, (String) union.get("name")), R.id.tab_alliance_member, 3);
		Screens.waitFor(() -> Alliances.rows(members) == 3);
		View row = members.getAdapter().getView(Alliances.find(members, "李华"), null, members);
		ImageView photo = (ImageView) row.findViewById(R.id.member_img);
		// The photo counts as loaded once it is a bitmap that differs from the default face.
		Screens.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && !face(photo));
		// 殷实 has no photo: the view that showed 李华's shows the default face
		assertTrue(Alliances.texts(members.getAdapter().getView(Alliances.find(members, "殷实"), row, members)).contains("殷实"));
		// A full second of wall-clock time lets any late photo load for the earlier member finish
		// before the check.
		long end = System.currentTimeMillis() + 1000;
		Screens.waitFor(() -> System.currentTimeMillis() > end);
		// After the wait, the reused view must still show the default face.
		assertTrue(face(photo));
	}

	/**
	 * Compares pixels with Bitmap.sameAs against the default_face drawable, so a separately
	 * decoded copy of the same picture still matches; a drawable that is not a BitmapDrawable
	 * throws ClassCastException.
	 */
	static boolean face(ImageView photo) {
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		return shown.sameAs(((BitmapDrawable) photo.getResources().getDrawable(R.drawable.default_face)).getBitmap());
	}

	/** Opens the alliance that the row of the list (0 all, 1 mine) names; waits for its pages. */
	static AllianceDetailFragment detail(MainActivity main, int tab, String name) {
		if (tab == 1) {
			main.findViewById(R.id.rl_my_alliance).performClick();
		}
		ListView list = Alliances.list(main, tab);
		// The list loads asynchronously, so this waits for its first rows before looking for the
		// name.
		Screens.waitFor(() -> Alliances.rows(list) > 0);
		// alliances that other tests made newer push an older one to a later page
		while (Alliances.find(list, name) < 0) {
			// Each round records the current count and waits until more rows than that have come,
			// so every load-more adds a page before the next search.
			int shown = Alliances.rows(list);
			Screens.more(list);
			Screens.waitFor(() -> Alliances.rows(list) > shown);
		}
		Alliances.click(list, name);
		AllianceDetailFragment detail = Alliances.top(main, AllianceDetailFragment.class);
		// The call waits for the pager's first page, so callers get a detail whose pages are
		// ready.
		Alliances.page(detail, R.id.alliance_detail_viewPager, 0);
		return detail;
	}

	static Button button(AllianceDetailFragment detail) {
		// The join or leave button sits on the profile page, page 0 of the pager.
		return (Button) Alliances.page(detail, R.id.alliance_detail_viewPager, 0).getView().findViewById(R.id.apply_enter_alliance);
	}

	/** Clicks the detail's tab and returns the list of its page. */
	static ListView tab(AllianceDetailFragment detail, int tabId, int position) {
		detail.getView().findViewById(tabId).performClick();
		// Each page has its own list with the id xListView, so the lookup is scoped to that page's
		// view.
		return (ListView) Alliances.page(detail, R.id.alliance_detail_viewPager, position).getView().findViewById(R.id.xListView);
	}

	/** The published dynamics of the alliance in the stand-in. */
	static int dynamics(String unionId) {
		// Counts the rows of both dynamic tables; any status other than 0 counts, including a
		// missing one, because String.valueOf turns null into the text null.
		int n = 0;
		for (String table : new String[] { "dynamic", "alliance_dynamic" }) {
			for (Map<String, Object> d : Backend.where(table, "union_id", unionId)) {
				n += "0".equals(String.valueOf(d.get("status"))) ? 0 : 1;
			}
		}
		return n;
	}
}
