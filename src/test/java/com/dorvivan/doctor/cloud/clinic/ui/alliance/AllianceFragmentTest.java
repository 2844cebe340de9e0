/*
 * Tests the alliance list screen's two tabs, all alliances and the doctor's own, including paging
 * and refreshing an empty list. It also provides the seeding helpers that the detail tests share.
 * alliance inserts an alliance row and then its master's membership. member appends a membership
 * row straight to the table and returns the stored map, so callers can change its fields
 * afterwards.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AllianceFragmentTest {
	@Test
	public void browsesAllAndMyAlliancesPageByPage() {
		Backend.start();
		Map<String, Object> master = Alliances.doctor("周浩");
		// Adds alliances until the table holds more than twelve, enough for a second page; the day
		// cycles through 01 to 09, so i = 9 gives 2014-06-01 again, and the newId suffix keeps the
		// names distinct.
		for (int i = 0; Backend.table("alliance").size() <= 12; i++) {
			alliance(master.get("id"), "浏览联盟" + Backend.newId(), "2014-06-0" + (i % 9 + 1) + " 08:00:00");
		}
		// A far-future time puts this alliance first; adding doctor 4 makes its member count 2,
		// the master included.
		Map<String, Object> newest = alliance(master.get("id"), "最新联盟" + Backend.newId(), "2100-01-01 00:00:00");
		member(newest.get("id"), "4", "0");
		int all = Backend.table("alliance").size();
		MainActivity main = Alliances.open("13800000001");
		ListView list = Alliances.list(main, 0);
		Screens.waitFor(() -> Alliances.rows(list) == 10);
		assertEquals(newest.get("name") + "\n创建者：周浩\n成员：2人\n推荐\n", Alliances.row(list, 1));
		Screens.more(list);
		// The second page brings the rows up to twenty, or to the table's size if fewer alliances
		// exist.
		Screens.waitFor(() -> Alliances.rows(list) == Math.min(20, all));
		Set<String> names = new HashSet<String>();
		for (int i = 1; i <= Alliances.rows(list); i++) {
			names.add(Alliances.row(list, i));
		}
		// All row texts being distinct shows the second page did not repeat rows of the first.
		assertEquals(Alliances.rows(list), names.size());

		main.findViewById(R.id.rl_my_alliance).performClick();
		ListView mine = Alliances.list(main, 1);
		Screens.waitFor(() -> Alliances.rows(mine) > 0);
		// The seeded memberships of the logged-in doctor decide which alliances the own list
		// holds.
		assertTrue(Alliances.find(mine, "心血管联盟") > 0);
		assertEquals(-1, Alliances.find(mine, "糖尿病关爱联盟"));
	}

	@Test
	public void anEmptyListOfMineCanBeRefreshedAgain() {
		Backend.start();
		Map<String, Object> doctor = Alliances.doctor("吴磊");
		MainActivity main = Alliances.open((String) doctor.get("mobile"));
		main.findViewById(R.id.rl_my_alliance).performClick();
		ListView mine = Alliances.list(main, 1);
		View empty = ((View) mine.getParent()).findViewById(R.id.tv_no_content);
		// A new doctor belongs to no alliance, so the list is empty and the no-content view shows.
		Screens.waitFor(() -> empty.isShown());

		Map<String, Object> union = alliance(doctor.get("id"), "刷新联盟" + Backend.newId(), "2015-05-01 10:00:00");
		// A pull to refresh after an empty result must load again and hide the empty view.
		Screens.pull(mine);
		Screens.waitFor(() -> Alliances.rows(mine) == 1);
		assertFalse(empty.isShown());
		assertTrue(Alliances.row(mine, 1).contains((String) union.get("name")));
	}

	static Map<String, Object> alliance(Object masterId, String name, String time) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("master_id", masterId);
		a.put("name", name);
		a.put("info", "");
		a.put("img", "");
		a.put("board", "");
		a.put("create_time", time);
		// insert gives the row its id, which the group id and the master's membership both need,
		// so those steps come after it.
		Backend.insert("alliance", a);
		a.put("group_id", "g" + a.get("id"));
		// The master joins with is_master and is_admin both 1.
		member(a.get("id"), masterId, "1");
		return a;
	}

	static Map<String, Object> member(Object unionId, Object doctorId, String master) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("union_id", unionId);
		m.put("doctor_id", doctorId);
		m.put("is_master", master);
		m.put("is_admin", master);
		m.put("status", "1");
		m.put("join_cause", "");
		m.put("create_time", "2015-05-01 10:00:00");
		// The row is added straight to the table's list without insert, so it gets no id, and the
		// returned map is the list element itself.
		Backend.table("alliance_member").add(m);
		return m;
	}
}
