/*
 * Checks the friend list of doctor 13800000001 and its two header lists. Friends are sorted with
 * letter sections and filtered by a search box. The same-department and same-hospital lists show
 * colleagues with an add-friend button. A new doctor sees empty-state texts. The helpers in
 * Friends navigate the screens, and the shown text is compared as line-joined strings from
 * Friends.rows or Screens.texts.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFriendFragmentTest {
	@Test
	public void myFriendsComeByPinyinWithLettersAndAreSearchedByName() {
		MainActivity main = Friends.mine("13800000001");
		ListView list = Friends.list(main, MyFriendFragment.class);
		String shown = Friends.rows(list);
		// Each friend follows his section letter, and section C comes before section L.
		assertTrue(shown, shown.contains("C\n陈刚\n") && shown.indexOf("陈刚") < shown.indexOf("L\n李华\n"));

		Friends.tap(list, "李华", 0);
		assertEquals("李华", MyFriendInfoFragmentTest.text(Friends.top(main, MyFriendInfoFragment.class), R.id.tvName));
		main.onBackPressed();
		ListView again = Friends.list(main, MyFriendFragment.class);
		((EditText) again.findViewById(R.id.et_search)).setText("李");
		// Typing filters the list; the wait lasts until the layout the filter requests has run, so
		// the texts read below are the filtered ones.
		Screens.waitFor(() -> !again.isLayoutRequested());
		// The header rows stay, and the filtered part is only section L with 李华.
		assertTrue(Screens.texts(again), Screens.texts(again).endsWith("同医院好友\nL\n李华\n"));
		((EditText) again.findViewById(R.id.et_search)).setText("");
		shown = Friends.rows(again);
		assertTrue(shown, shown.contains("C\n陈刚\n") && shown.indexOf("陈刚") < shown.indexOf("L\n李华\n"));
	}

	@Test
	public void theHeaderRowsListTheDoctorsOfMyDepartmentAndOfMyHospital() {
		// 贾明 shares the department but works in another hospital, so leaving him out of the
		// department list shows that the hospital must match as well.
		Friends.doctor("贾明", "北京天坛医院", "心内科");
		MainActivity main = Friends.mine("13800000001");
		Friends.top(main, MyFriendFragment.class).findViewById(R.id.tvSameDepart).performClick();
		ListView dep = Friends.list(main, MyFriendSortFragment.class);
		assertTrue(Screens.texts(Friends.top(main, MyFriendSortFragment.class)).startsWith("返回\n同科室好友\n"));
		String shown = Friends.rows(dep);
		assertTrue(shown, shown.contains("L\n李华\n加好友\n"));
		// 张明 is the logged-in doctor, so he is left out of his own lists, as are the existing
		// friends 王芳 and 陈刚.
		assertFalse(shown, shown.contains("王芳") || shown.contains("陈刚") || shown.contains("张明") || shown.contains("贾明"));

		main.onBackPressed();
		Friends.top(main, MyFriendFragment.class).findViewById(R.id.tvSameHospital).performClick();
		ListView hos = Friends.list(main, MyFriendSortFragment.class);
		shown = Friends.rows(hos);
		assertTrue(shown, shown.contains("L\n李华\n加好友\n") && shown.contains("W\n王芳\n加好友\n"));
		// Colleagues come sorted, so 李华 (section L) comes before 王芳 (section W).
		assertTrue(shown, shown.indexOf("李华") < shown.indexOf("王芳"));
		assertFalse(shown, shown.contains("陈刚") || shown.contains("张明"));
	}

	/** A new doctor has no friends; doctors not yet approved (赵静, pending, 孙强, rejected) are nobody's colleagues. */
	@Test
	public void withoutFriendsOrApprovedColleaguesTheListsSayNoneFound() {
		// A freshly made doctor, alone in his hospital and department, so both his friend list and
		// his colleague list are empty.
		Map<String, Object> me = Friends.doctor("叶青", "北京朝阳医院", "儿科");
		MainActivity main = Friends.mine((String) me.get("mobile"));
		Friends.list(main, MyFriendFragment.class);
		assertTrue(Screens.texts(Friends.top(main, MyFriendFragment.class)).endsWith("同医院好友\n暂无好友\n"));
		Friends.top(main, MyFriendFragment.class).findViewById(R.id.tvSameHospital).performClick();
		Friends.list(main, MyFriendSortFragment.class);
		// The whole screen text is compared, so nothing but the back button, the title and the
		// empty text may show.
		assertEquals("返回\n同医院好友\n未搜索到好友\n", Screens.texts(Friends.top(main, MyFriendSortFragment.class)));
	}
}
