/*
 * Checks the income screens for doctor 13800000001. The main screen shows totals and recent
 * entries, the detail screen has all, week and month tabs backed by a ViewPager, and the support
 * button dials out through a confirm dialog. The expected balance is computed from the withdrawal
 * rows in Backend rather than fixed, so it holds whatever withdrawals exist. Rows are compared
 * through the BenefitAdapter's data, which keeps the order the adapter holds, independent of what
 * is drawn on screen.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.BenefitAdapter;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyBenefitFragmentTest {
	/** The fragment on top of the main screen's container once it shows its view. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T top(MainActivity main, Class<T> type) {
		// The container is looked up again on every poll, so a fragment pushed after the call
		// starts is still found, unlike Friends.top, which fixes its fragment first.
		Screens.waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
			return type.isInstance(f) && f.getView() != null;
		});
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** From the mine tab of a logged-in main screen, opens my income and waits for its figures. */
	static View benefit(MainActivity main) {
		main.mTabHost.setCurrentTabByTag("mine");
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("mine") != null
				&& main.getSupportFragmentManager().findFragmentByTag("mine").getView() != null);
		main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.tv_action_bar_benefit).performClick();
		View v = top(main, MyBenefitFragment.class).getView();
		// The balance text being non-empty marks the income reply as shown; before that, the
		// figures are blank.
		Screens.waitFor(() -> ((TextView) v.findViewById(R.id.tvBalance)).length() > 0);
		return v;
	}

	/** The income descriptions a list of BenefitAdapter rows holds, in order. */
	static List<String> infos(View page) {
		ListView list = (ListView) page.findViewById(R.id.xListView);
		List<String> out = new ArrayList<String>();
		// The list wraps BenefitAdapter in a HeaderViewListAdapter, so it is unwrapped to read
		// dataSource, the model rows, in their order; the "info" of each row is collected.
		for (Map<String, String> row : ((BenefitAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).dataSource) {
			out.add(row.get("info"));
		}
		return out;
	}

	@Test
	public void myIncomeShowsTotalBalanceRecentEntriesAndTheDetailByPeriod() {
		MainActivity main = Screens.login("13800000001", "123456");
		View v = benefit(main);
		// Adds up every withdrawal of doctor "1". For example, withdrawals of 100.00 and 32.00
		// give 132.00, so the expected balance is 232.00 − 132.00 = 100.00; toPlainString keeps
		// the two decimals, as the screen shows them.
		BigDecimal withdrawn = BigDecimal.ZERO;
		for (Map<String, Object> w : Backend.where("withdrawal", "doctor_id", "1")) {
			withdrawn = withdrawn.add(new BigDecimal((String) w.get("money")));
		}
		assertEquals("232.00", ((TextView) v.findViewById(R.id.tvTotalBenefit)).getText().toString());
		assertEquals(new BigDecimal("232.00").subtract(withdrawn).toPlainString(), ((TextView) v.findViewById(R.id.tvBalance)).getText().toString());
		assertEquals("[视频问诊 周敏, 视频问诊 黄伟, 图文咨询 刘洋, 视频问诊 陈丽, 图文咨询 周敏]", infos(v).toString());
		String texts = Screens.texts(v);
		// The first entry shows 40.00 元 credited to the doctor beside 50.00 元 paid by the patient.
		assertTrue(texts, texts.contains("视频问诊 周敏\n40.00 元\n") && texts.contains("患者支付 50.00 元\n已入账\n"));

		v.findViewById(R.id.tv_see_all).performClick();
		MyBenefitDetailFragment detail = top(main, MyBenefitDetailFragment.class);
		// The expected rows per tab, in tab order: all periods give six entries, the week gives
		// two, and the month gives four.
		String[] expected = { "[视频问诊 周敏, 视频问诊 黄伟, 图文咨询 刘洋, 视频问诊 陈丽, 图文咨询 周敏, 视频问诊 黄伟]",
				"[视频问诊 周敏, 视频问诊 黄伟]", "[视频问诊 周敏, 视频问诊 黄伟, 图文咨询 刘洋, 视频问诊 陈丽]" };
		int[] tabs = { R.id.tab_all, R.id.tab_week, R.id.tab_month };
		for (int i = 0; i < 3; i++) {
			detail.getView().findViewById(tabs[i]).performClick();
			// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so tab
			// i's page is found by this tag.
			String tag = "android:switcher:" + R.id.publish_viewPager + ":" + i;
			// Pages are made lazily and fill once their reply arrives, so the wait covers the
			// fragment, its view and a non-empty list.
			Screens.waitFor(() -> detail.getChildFragmentManager().findFragmentByTag(tag) != null
					&& detail.getChildFragmentManager().findFragmentByTag(tag).getView() != null
					&& !infos(detail.getChildFragmentManager().findFragmentByTag(tag).getView()).isEmpty());
			assertTrue(detail.getView().findViewById(tabs[i]).isSelected());
			assertEquals(expected[i], infos(detail.getChildFragmentManager().findFragmentByTag(tag).getView()).toString());
		}
	}

	@Test
	public void contactWaiterDialsTheSupportNumber() {
		MainActivity main = Screens.login("13800000001", "123456");
		benefit(main).findViewById(R.id.tv_see_all).performClick();
		top(main, MyBenefitDetailFragment.class).getView().findViewById(R.id.tvActionBarRight).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_confirm).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://10000000000", call.getDataString());
	}
}
