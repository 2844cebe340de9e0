/*
 * Checks that the detail web pages of an activity and of an alliance dynamic load the right
 * address and carry the stored record's fields. The first test inserts an activity record, finds
 * it in the feed with Feed.indexOf (which keeps loading pages until it appears) and taps it. It
 * reads the address the web view was told to load with page, fetches that address with Feed.get
 * and checks the HTML. It then deletes the activity from the action bar and checks that both the
 * record and the feed entry are gone. The second test goes from the mine tab through the publish
 * page to the alliance-dynamic tab and opens record 507 from its list.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.DynamicWebView;
import com.dorvivan.doctor.cloud.clinic.ui.mine.AllianceDynamic;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyPublishContentFragment;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/** D5: the pages of activities and dynamics, made by the stand-in from the stored records. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
	/**
	 * Reads, through the Robolectric shadow, the address the screen's web view was last told to
	 * load, so the tests can compare it and fetch it themselves with Feed.get.
	 */
	static String page(DynamicWebView web) {
		return shadowOf((WebView) web.findViewById(R.id.wv_dynamic_detail)).getLastLoadedUrl();
	}

	@Test
	public void anAllianceActivityInTheFeedOpensItsPage() throws Exception {
		Backend.start();
		Map<String, Object> act = new LinkedHashMap<String, Object>();
		act.put("union_id", "301");
		act.put("doctor_id", "4");
		act.put("title", "社区高血压筛查");
		act.put("content", "免费测量血压并讲解家庭血压监测。");
		act.put("img", "act1.jpg");
		act.put("site", "朝阳社区服务中心");
		act.put("status", "1");
		// A create time of now keeps the activity among the newest items, so the newest-first feed
		// shows it on an early page.
		act.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The insert returns the stored record with its assigned id, which both the feed lookup
		// and the page address use.
		String id = (String) Backend.insert("activity", act).get("id");
		HomeFragment home = Feed.open("13800000001");
		// The lookup matches kind "2" as well as the id, because an id alone can also match items
		// of other kinds.
		Feed.tap(home, Feed.indexOf(home, "2", id));
		DynamicWebView web = Screens.next(home.getActivity(), DynamicWebView.class);
		// The page address is the detail prefix with the id appended: an id of 12 gives
		// ACTIVE_DETAIL + "12".
		assertEquals(Contants.ACTIVE_DETAIL + id, page(web));
		String html = Feed.get(page(web));
		assertTrue(html.contains("社区高血压筛查") && html.contains("免费测量血压") && html.contains("朝阳社区服务中心"));
		// The inserted record holds only union_id 301, not the alliance name, so the name must be
		// joined in from that alliance when the page is built.
		assertTrue(html.contains("心血管联盟") && html.contains("act1.jpg"));
		// Doctor 1 masters the alliance: the page's 删除 deletes the activity, and the feed drops it.
		web.findViewById(R.id.tvActionBarRight).performClick();
		// Deleting ends the screen, so waiting for isFinishing makes sure the toast and the delete
		// have happened before they are checked.
		Screens.waitFor(() -> web.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.first("activity", "id", id));
		// The size is read before the result is handed back, so the drop of exactly one item can
		// be seen after Feed.back.
		int size = Feed.size(home);
		Feed.back((MainActivity) home.getActivity(), web);
		assertEquals(size - 1, Feed.size(home));
		// Every remaining item is checked, so no item of kind "2" may still carry the deleted id.
		for (int i = 0; i < Feed.size(home); i++) {
			assertFalse(id.equals(Feed.item(home, i).id) && "2".equals(Feed.item(home, i).from_type));
		}
	}

	@Test
	public void myAllianceDynamicOpensItsPage() throws Exception {
		// This test inserts nothing, so dynamic 507 and its reply must already be in the backend's
		// data for this doctor.
		MainActivity main = Screens.login("13800000001", "123456");
		main.mTabHost.setCurrentTabByTag("mine");
		// The mine fragment's view may not exist right after the tab switch, so the publish button
		// is only looked up after this wait.
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("mine").getView() != null);
		main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.tv_action_bar_publish).performClick();
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyPublishContentFragment);
		Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.container);
		mine.getView().findViewById(R.id.tab_alliance_dynamic).performClick();
		Screens.waitFor(() -> alliance(mine) != null && alliance(mine).getView() != null);
		ListView list = (ListView) alliance(mine).getView().findViewById(R.id.xListView);
		// The search starts at 1, passing over position 0, and runs past the end with an exception
		// if 507 is not in the list.
		Screens.waitFor(() -> list.getAdapter().getCount() > 2);
		int pos = 1;
		while (!"507".equals(((Map<?, ?>) list.getAdapter().getItem(pos)).get("id"))) {
			pos++;
		}
		// Only the position and id are passed, with no row view.
		list.performItemClick(null, pos, pos);
		DynamicWebView web = Screens.next(main, DynamicWebView.class);
		assertEquals(Contants.Dynamic_DETAIL + "507", page(web));
		String html = Feed.get(page(web));
		assertTrue(html.contains("本周六社区义诊通知") && html.contains("朝阳社区开展义诊") && html.contains("心血管联盟"));
		assertTrue(html.contains("王芳：我报名参加。") && html.contains("dyn507.jpg"));
	}

	/**
	 * Looks for the alliance-dynamic tab among the publish page's child fragments. It returns null
	 * until that tab has been added, which is why the caller waits on it.
	 */
	static AllianceDynamic alliance(Fragment mine) {
		for (Fragment f : mine.getChildFragmentManager().getFragments()) {
			if (f instanceof AllianceDynamic) {
				return (AllianceDynamic) f;
			}
		}
		return null;
	}
}
