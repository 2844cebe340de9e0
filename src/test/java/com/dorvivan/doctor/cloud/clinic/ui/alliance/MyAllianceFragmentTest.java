/*
 * Robolectric tests of alliance 301's management screens as reached by its master, an admin and a
 * plain member. They cover the home card, member management with applications, admin switching and
 * removal, review of articles and activities, and posting an article. Two tests check list rows
 * that are reused while a refresh or a rebind is under way. doctorIn301 and postAs5 write records
 * straight into the backend before a screen loads, and members opens member management from the
 * home. manage, openAlliance, row, shows, waitFor, toasted and same come from AllianceSteps. Some
 * tests remove the records they added before they end.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** L6: the master of alliance 301 (and one of its admins) manages it from the profile's 医盟管理. */
@RunWith(RobolectricTestRunner.class)
public class MyAllianceFragmentTest {
	@Test
	public void theMasterOpensTheManagementHome() {
		View home = manage("13800000001").getView();
		ListView members = (ListView) home.findViewById(R.id.xListView);
		// The title and description are found through members.findViewById, which shows they sit
		// in the list's header views.
		assertEquals("心血管联盟\n北京地区心血管医生的交流与义诊联盟\n", texts(members.findViewById(R.id.tvTitle))
				+ texts(members.findViewById(R.id.tvDesc)));
		assertEquals("张明\n盟主\n", texts(home.findViewById(R.id.doctor_name)) + texts(home.findViewById(R.id.doctor_certi)));
		assertEquals("盟主\n张明\n管理员\n李华\n", texts(home.findViewById(R.id.llAvatarContainer)));
		// The member-management and review entries show for the master; for a plain member they
		// stay hidden.
		assertTrue(home.findViewById(R.id.tvMember).isShown() && home.findViewById(R.id.tvHotDot).isShown());
		// Unwraps the HeaderViewListAdapter so that header and footer are not counted, then binds
		// each row anew and joins the texts.
		ListAdapter rows = ((HeaderViewListAdapter) members.getAdapter()).getWrappedAdapter();
		String others = "";
		for (int i = 0; i < rows.getCount(); i++) {
			others += texts(rows.getView(i, null, members));
		}
		// The list holds the other members only. The master, shown on the card above, must not be
		// in it.
		assertTrue(others, others.contains("李华") && others.contains("王芳") && !others.contains("张明"));
	}

	@Test
	public void aPlainMemberSeesHerCardButNoManagement() {
		MyAllianceFragment home = manage("13800000005");
		View v = home.getView();
		assertEquals("王芳\n医盟成员\n", texts(v.findViewById(R.id.doctor_name)) + texts(v.findViewById(R.id.doctor_certi)));
		assertFalse(v.findViewById(R.id.tvMember).isShown() || v.findViewById(R.id.tvHotDot).isShown());
		// Clicking the hidden entry must open nothing: after idle, the same home is still on top.
		v.findViewById(R.id.tvMember).performClick();
		idle();
		assertTrue(top(home.getActivity(), MyAllianceFragment.class) == home);
	}

	@Test
	public void theMasterPassesOneApplicationAndRefusesAnother() {
		// Two new applicants with status "0" to act on.
		String yes = doctorIn301("欧阳晓", "0"), no = doctorIn301("白露", "0");
		MemberManageFragment f = members("13800000001");
		ListView current = (ListView) f.getView().findViewById(R.id.listView);
		// the master's own row, without 移除, shows his name beside 盟主
		View master = waitFor(() -> {
			for (int i = 0; i < current.getChildCount(); i++) {
				if (texts(current.getChildAt(i)).contains("张明")) {
					return current.getChildAt(i);
				}
			}
			return null;
		});
		// A positive width shows the name was really laid out beside the 盟主 label.
		assertTrue(master.findViewById(R.id.member_name).getWidth() > 0);
		f.getView().findViewById(R.id.llApplyTab).performClick();
		ListView applies = (ListView) f.getView().findViewById(R.id.xListView);
		row(applies, "欧阳晓").findViewById(R.id.pass).performClick();
		toasted("已同意入盟申请");
		// Passing an application changes its status to "1".
		same("1", AllianceSteps.record("alliance_member", "doctor_id", yes).get("status"));
		row(applies, "白露").findViewById(R.id.refuse).performClick();
		toasted("已拒绝入盟申请");
		// Refusing deletes the application record instead of marking it.
		assertNull(Backend.first("alliance_member", "doctor_id", no));
		// Both rows must leave the applications list after being handled.
		waitFor(() -> shows(applies, "欧阳晓") || shows(applies, "白露") ? null : true);
		f.getView().findViewById(R.id.llCurMemberTab).performClick();
		// The passed applicant must now show in the current-member list.
		row((ListView) f.getView().findViewById(R.id.listView), "欧阳晓");
		Backend.table("alliance_member").remove(Backend.first("alliance_member", "doctor_id", yes));
	}

	@Test
	public void theMasterSetsAndRemovesAnAdminAndRemovesAMember() {
		String id = doctorIn301("欧阳明", "1");
		View screen = members("13800000001").getView();
		// The current-member list shows the alphabet bar.
		assertTrue(screen.findViewById(R.id.quick_alphabetic_bar).isShown());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		row(list, "欧阳明");
		// Binds every position anew, letter headers included, and joins the texts so the order can
		// be checked.
		String rows = texts(list.getAdapter().getView(0, null, list));
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			rows += texts(list.getAdapter().getView(i, null, list));
		}
		// Members are grouped under their initial letters in alphabetical order, each name after
		// its letter header.
		assertTrue(rows, rows.matches("(?s)L\n.*李华.*O\n.*欧阳明.*W\n.*王芳.*Z\n.*张明.*"));
		assertTrue(texts(row(list, "欧阳明")).contains("设为管理员"));
		// One button switches the role both ways. Its label follows is_admin once the list
		// reloads, so each step waits for the new label before the next click.
		row(list, "欧阳明").findViewById(R.id.set_member_manager).performClick();
		toasted("已设为管理员");
		same("1", Backend.first("alliance_member", "doctor_id", id).get("is_admin"));
		waitFor(() -> texts(row(list, "欧阳明")).contains("取消管理员") ? true : null);
		row(list, "欧阳明").findViewById(R.id.set_member_manager).performClick();
		toasted("已取消管理员");
		same("0", Backend.first("alliance_member", "doctor_id", id).get("is_admin"));
		waitFor(() -> texts(row(list, "欧阳明")).contains("设为管理员") ? true : null);
		// Removal deletes the record and drops the row from the list.
		row(list, "欧阳明").findViewById(R.id.member_remove).performClick();
		toasted("删除成功");
		assertNull(Backend.first("alliance_member", "doctor_id", id));
		assertFalse(shows(list, "欧阳明"));
		// The master's 盟主, bound into 王芳's row view as the list reuses it, takes no action.
		View master = list.getAdapter().getView((Integer) row(list, "张明").getTag(R.id.xListView), row(list, "王芳"), list);
		master.findViewById(R.id.set_member_manager).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
		same("0", Backend.first("alliance_member", "doctor_id", "5").get("is_admin"));
	}

	@Test
	public void anAdminRemovesPlainMembersOnly() {
		String id = doctorIn301("欧阳丽", "1");
		// Opened by one of the alliance's admins rather than the master.
		ListView list = (ListView) members("13800000004").getView().findViewById(R.id.listView);
		// An admin gets no remove control on the master's row, and neither remove nor admin
		// controls on another admin's row.
		assertFalse(texts(row(list, "张明")).contains("移除"));
		assertFalse(texts(row(list, "李华")).matches("(?s).*(移除|管理员).*"));
		// 盟主 shows also in the view of my own row (no actions), as the list reuses it.
		assertTrue(texts(list.getAdapter().getView((Integer) row(list, "张明").getTag(R.id.xListView), row(list, "李华"), list)).contains("盟主"));
		// A plain member's row offers remove and nothing containing 管, so it has no admin switch.
		assertTrue(texts(row(list, "王芳")).matches("(?s)[^管]*移除[^管]*"));
		row(list, "欧阳丽").findViewById(R.id.member_remove).performClick();
		toasted("删除成功");
		assertNull(Backend.first("alliance_member", "doctor_id", id));
	}

	@Test
	public void theMasterPassesAnArticleAndRefusesAnActivity() {
		// One article and one activity by a plain member, both waiting for review.
		String article = postAs5("0404", "术后康复的饮食建议"), activity = postAs5("0117", "周末糖尿病义诊");
		MyAllianceFragment home = manage("13800000001");
		// The hot dot opens content review, with articles in the first tab.
		home.getView().findViewById(R.id.tvHotDot).performClick();
		HotManageFragment f = top(home.getActivity(), HotManageFragment.class);
		ListView list = (ListView) f.getView().findViewById(R.id.xListView);
		row(list, "术后康复的饮食建议").findViewById(R.id.pass).performClick();
		toasted("已通过审核");
		same("1", Backend.first("article", "id", article).get("status"));
		waitFor(() -> shows(list, "术后康复的饮食建议") ? null : true);
		// Switching tabs reloads the same list view with activities.
		f.getView().findViewById(R.id.llFreeClinicTab).performClick();
		row(list, "周末糖尿病义诊").findViewById(R.id.refuse).performClick();
		// Refusing an activity asks for a reason in a dialog. The reason is stored in refuse_cause
		// with status "2".
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.tvContent)).setText("时间与联盟讲座冲突");
		reason.findViewById(R.id.btn_confirm).performClick();
		toasted("已拒绝发布");
		Map<String, Object> refused = Backend.first("activity", "id", activity);
		assertEquals("2 时间与联盟讲座冲突", refused.get("status") + " " + refused.get("refuse_cause"));
		waitFor(() -> shows(list, "周末糖尿病义诊") ? null : true);
	}

	@Test
	public void theMasterPostsAnArticleWithAPicture() throws Exception {
		MyAllianceFragment home = manage("13800000001");
		MainActivity main = (MainActivity) home.getActivity();
		home.getView().findViewById(R.id.tvArticle).performClick();
		View form = top(main, PubDynamicAddProductFragment.class).getView();
		((EditText) form.findViewById(R.id.et_dynamic_name)).setText("心衰患者的居家护理");
		((EditText) form.findViewById(R.id.et_dynamic_content)).setText("控制饮水量，每天称体重。");
		form.findViewById(R.id.upload_dynamic_pic).performClick();
		// Item 1 chooses the gallery, and gallery() returns a blue picture. confirm() then accepts
		// the result dialog, after which the home is back on top.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		gallery(main, picture(Color.BLUE));
		form.findViewById(R.id.tvActionBarRight).performClick();
		confirm();
		top(main, MyAllianceFragment.class);
		Map<String, Object> posted = AllianceSteps.record("article", "title", "心衰患者的居家护理");
		// The master's article is stored with status "1" at once, without review.
		assertEquals("301 1 控制饮水量，每天称体重。", posted.get("union_id") + " " + posted.get("status") + " " + posted.get("content"));
		// The stored image must hold more than 100 bytes of data.
		assertTrue(Backend.images.get(posted.get("img")).length > 100);
		Map<String, String> ask = new HashMap<String, String>();
		ask.put("union_id", "301");
		ask.put("page", "0");
		// Runs the backend command "0236" for alliance 301, page 0, and checks that its data
		// contains the new title.
		assertTrue(String.valueOf(Backend.commands.get("0236").run(ask).get("data")).contains("心衰患者的居家护理"));
	}

	@Test
	public void leavingTheManagementHomeBeforeItsMembersComeIsQuiet() {
		AllianceProfileFragment profile = profile(openAlliance("13800000001", "心血管联盟"));
		MainActivity main = (MainActivity) profile.getActivity();
		// the server holds the home's member list (asked without a page) until the home is gone
		CountDownLatch gone = new CountDownLatch(1);
		Backend.Command members = Backend.commands.get("0206");
		// Wraps the original command. Calls without a page wait up to 10 seconds on the latch and
		// then run the original, while paged calls pass straight through.
		Backend.commands.put("0206", p -> {
			try {
				if (p.get("page") == null) {
					gone.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return members.run(p);
		});
		try {
			profile.getView().findViewById(R.id.alliance_manage).performClick();
			MyAllianceFragment home = top(main, MyAllianceFragment.class);
			main.onBackPressed();
			waitFor(() -> home.getActivity() == null ? true : null);
		} finally {
			// Restores the original command and releases the latch even if a wait above fails, so
			// the held call ends either way.
			Backend.commands.put("0206", members);
			gone.countDown();
		}
		// Gives the late reply two seconds to come back to the detached home. The detail must
		// still be visible on top afterwards.
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end ? true : null);
		assertTrue(top(main, AllianceDetailFragment.class).isVisible());
	}

	@Test
	public void aRowReusedDuringARefreshPassesOnlyItsOwnArticle() {
		String first = postAs5("0404", "高血压患者的晨练"), second = postAs5("0404", "冠心病患者的饮食");
		MyAllianceFragment home = manage("13800000001");
		home.getView().findViewById(R.id.tvHotDot).performClick();
		HotManageFragment f = top(home.getActivity(), HotManageFragment.class);
		ListView list = (ListView) f.getView().findViewById(R.id.xListView);
		View view = row(list, "高血压患者的晨练");
		// The second article's position is read from its row view's tag and used to rebind the
		// first view.
		int other = (Integer) row(list, "冠心病患者的饮食").getTag(R.id.xListView);
		// pulled down, and while the refresh runs the list binds the other article into that view
		Screens.pullDown(list);
		list.getAdapter().getView(other, view, list).findViewById(R.id.pass).performClick();
		// Then waits until the second row's pass button has a listener again after the refresh,
		// and clicks it.
		View pass = waitFor(() -> {
			View v = row(list, "冠心病患者的饮食").findViewById(R.id.pass);
			return v.hasOnClickListeners() ? v : null;
		});
		pass.performClick();
		// Only the second article may become "1". The first stays "0", so the reused view acted
		// only on the article it was last bound to.
		waitFor(() -> "1".equals(String.valueOf(Backend.first("article", "id", second).get("status"))) ? true : null);
		same("0", Backend.first("article", "id", first).get("status"));
		Backend.table("article").remove(Backend.first("article", "id", first));
	}

	/** A doctor of this test's own, applying to 301 (status "0") or a plain member of it ("1"). */
	static String doctorIn301(String name, String status) {
		// Started on every call, so seeding works even as a test's first step.
		Backend.start();
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("doctor_name", name);
		d.put("info", name + "的简介");
		// insert assigns the id, which then becomes the membership's doctor_id.
		String id = (String) Backend.insert("doctor", d).get("id");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("union_id", "301");
		m.put("doctor_id", id);
		// Neither master nor admin. Status "0" is an applicant and "1" a plain member.
		m.put("is_master", "0");
		m.put("is_admin", "0");
		m.put("status", status);
		m.put("join_cause", "希望加入");
		m.put("create_time", "2015-03-10 09:00:00");
		Backend.table("alliance_member").add(m);
		return id;
	}

	/** 王芳, a plain member of 301, posts an article (0404) or an activity (0117) from her phone: it waits for review. */
	static String postAs5(String cmd, String title) {
		Backend.start();
		Map<String, String> p = new HashMap<String, String>();
		p.put("union_id", "301");
		p.put("doctor_id", "5");
		p.put("doctor_name", "王芳");
		p.put("title", title);
		p.put("content", title + "，欢迎参加。");
		// Runs the command directly with the member's fields. An errcode other than "0" fails the
		// test while it is seeding.
		same("0", Backend.commands.get(cmd).run(p).get("errcode"));
		// Looks up the new record by title: in article for "0404", in activity for anything else.
		return (String) Backend.first("0404".equals(cmd) ? "article" : "activity", "title", title).get("id");
	}

	/** The management home's 成员管理. */
	static MemberManageFragment members(String mobile) {
		MyAllianceFragment home = manage(mobile);
		// Opens member management through the home's tvMember entry.
		home.getView().findViewById(R.id.tvMember).performClick();
		return top(home.getActivity(), MemberManageFragment.class);
	}
}
