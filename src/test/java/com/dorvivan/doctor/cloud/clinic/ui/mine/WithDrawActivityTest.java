/*
 * Covers withdrawals for doctor 1: opening the withdraw screen from the income page, binding a
 * card, submitting requests, the withdrawal history and the card agreement page. withdraw() and
 * card() walk the screens and return them; toast() waits for a toast text and text() reads a
 * TextView. Results are checked against the Backend withdrawal table, the balance shown after
 * logging in again, and pages fetched from the server. Because the card screen's result is not
 * delivered back on its own, the tests hand it to the withdraw screen with receiveResult.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.message.Messages;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.WheelView;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WithDrawActivityTest {
	/** Logs in as doctor 1, opens my income and taps withdraw. */
	static WithDrawActivity withdraw() {
		MainActivity main = Screens.login("13800000001", "123456");
		MyBenefitFragmentTest.benefit(main).findViewById(R.id.btnWithDraw).performClick();
		return Screens.next(main, WithDrawActivity.class);
	}

	/** Taps "add card" and fills the card screen; bank and type are turned on the wheel. */
	static SetBankCardActivity card(WithDrawActivity w, String number) {
		w.findViewById(R.id.tv_add_card).performClick();
		SetBankCardActivity card = Screens.next(w, SetBankCardActivity.class);
		Screens.type(card, R.id.et_name, "张明");
		Screens.type(card, R.id.et_input_bank_card, number);
		Screens.type(card, R.id.et_mobile, "13800000001");
		card.findViewById(R.id.tv_choose_type).performClick();
		// The type picker is the latest dialog; items 6 and 1 of its two wheels give the bank and
		// card type that the first test later reads back from the card screen.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheel_bank)).setCurrentItem(6);
		((WheelView) wheel.findViewById(R.id.wheel_bank_type)).setCurrentItem(1);
		// Confirms only once Screens.inked holds for both wheels after setCurrentItem, so the
		// confirm button reads the newly chosen items.
		Screens.waitFor(() -> Screens.inked(wheel.findViewById(R.id.wheel_bank)) && Screens.inked(wheel.findViewById(R.id.wheel_bank_type)));
		wheel.findViewById(R.id.btnConfirm).performClick();
		card.findViewById(R.id.btnNext).performClick();
		return card;
	}

	static void toast(String text) {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void withdrawToANewCardLowersTheBalanceAndIsRecorded() {
		WithDrawActivity w = withdraw();
		// The label ends in " 元", which is stripped before parsing; BigDecimal keeps the exact
		// digits so the later balance can be compared as text.
		BigDecimal balance = new BigDecimal(text(w, R.id.tv_can_use_money).replace(" 元", ""));
		SetBankCardActivity card = card(w, "6225880112345678");
		Screens.waitFor(() -> card.isFinishing());
		assertEquals("招商银行 借记卡", text(card, R.id.tv_choose_type));
		TextView label = (TextView) ((ViewGroup) card.findViewById(R.id.tv_choose_type).getParent()).getChildAt(0);
		assertTrue(label.getLayout().getLineWidth(0) + 5 < label.getWidth()); // 银行及卡类型 ends apart from the value
		// Robolectric does not pass a finished activity's result to the one that started it, so
		// the card screen's result code and intent are handed to the withdraw screen here.
		shadowOf(w).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertEquals("6225880112345678", text(w, R.id.tv_add_card));

		Screens.type(w, R.id.et_withdraw, "10.00");
		w.findViewById(R.id.tv_agree).performClick();
		w.findViewById(R.id.tv_submit_apply).performClick();
		// A 1% fee on 10.00 is 0.10, so 9.90 arrives; the same figure is checked in the stored
		// row.
		toast("提现申请已提交，实际到账9.90元");
		List<Map<String, Object>> mine = Backend.where("withdrawal", "bank_card", "6225880112345678");
		assertEquals(1, mine.size());
		assertEquals("招商银行 借记卡 9.90", mine.get(0).get("bank_name") + " " + mine.get(0).get("card_type") + " " + mine.get(0).get("real_money"));

		MainActivity main = Screens.login("13800000001", "123456");
		View v = MyBenefitFragmentTest.benefit(main);
		// Logging in again reloads the income page; the balance must be exactly 10 lower, e.g.
		// 500.00 becomes 490.00, since subtract keeps two decimal places.
		assertEquals(balance.subtract(BigDecimal.TEN).toPlainString(), ((TextView) v.findViewById(R.id.tvBalance)).getText().toString());
	}

	@Test
	public void historyShowsEachWithdrawalWithAmountFeeStatusAndCard() {
		MainActivity main = Screens.login("13800000001", "123456");
		MyBenefitFragmentTest.benefit(main).findViewById(R.id.tvActionBarRight).performClick();
		View v = MyBenefitFragmentTest.top(main, WithDrawHistoryFragment.class).getView();
		int count = Backend.where("withdrawal", "doctor_id", "1").size();
		// The adapter counts two rows beyond the records, so waiting for count + 2 means every one
		// of doctor 1's withdrawals is listed.
		Screens.waitFor(() -> ((ListView) v.findViewById(R.id.xListView)).getAdapter().getCount() == count + 2);
		String texts = Screens.texts(v);
		// Screens.texts joins the texts with newlines, so these blocks fix both the wording and
		// the order of fields within a history row.
		assertTrue(texts, texts.contains("提现申请\n(2015***00001)\n已到账\n")
				&& texts.contains("提现100.00 元\n手续费：1.00\n实际到账：99.00\n银行卡：\n6222020200112233445\n"));
	}

	@Test
	public void theCardScreenOpensTheUserAgreementThatTheServerServes() throws Exception {
		WithDrawActivity w = withdraw();
		w.findViewById(R.id.tv_add_card).performClick();
		SetBankCardActivity card = Screens.next(w, SetBankCardActivity.class);
		card.findViewById(R.id.tv_agree).performClick();
		BankUserAgree agree = Screens.next(card, BankUserAgree.class);
		// The agreement screen loads a server URL; fetching it checks the served text, including
		// the 1% fee that the withdrawal toast relies on.
		String url = shadowOf((WebView) agree.findViewById(R.id.bank_userAgree)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("银行卡绑定及提现用户协议") && page.contains("1%的手续费"));
		}
	}

	@Test
	public void aCardTheServerRejectsIsNotUsed() {
		WithDrawActivity w = withdraw();
		// The server refuses this short number, so the card screen stays open and its result
		// remains RESULT_CANCELED, leaving the withdraw screen without a card.
		SetBankCardActivity card = card(w, "62258801");
		toast("银行卡号有误，请核对后重新输入");
		assertFalse(card.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
	}

	@Test
	public void submitNeedsTheTickAndTheServerAnswersWithoutACardOrOverTheBalance() {
		int before = Backend.table("withdrawal").size();
		WithDrawActivity w = withdraw();
		Screens.type(w, R.id.et_withdraw, "10");
		w.findViewById(R.id.tv_submit_apply).performClick();
		// The tick is checked before anything else, so this toast is read without waiting.
		assertEquals("提现说明未勾选", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.tv_agree).performClick();
		w.findViewById(R.id.tv_submit_apply).performClick();
		// With the tick set but no card, the refusal arrives later, so toast() waits for it.
		toast("请先添加银行卡");

		w.findViewById(R.id.tv_add_card).performClick();
		Intent seeded = new Intent().putExtra("card", "6222020200112233445").putExtra("name", "张明")
				.putExtra("bank_name", "中国工商银行").putExtra("card_type", "储蓄卡").putExtra("phone", "13800000001");
		// Instead of filling the card screen, its launch intent is answered directly with a card
		// that already appears in doctor 1's history.
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK, seeded);
		Screens.type(w, R.id.et_withdraw, "100000");
		w.findViewById(R.id.tv_submit_apply).performClick();
		toast("可提现余额不足");
		// None of the three refused submits may add a withdrawal row.
		assertEquals(before, Backend.table("withdrawal").size());
	}

	@Test
	public void historyLoadsTheNextPageWhenScrolledToTheEnd() {
		Map<String, Object> me = Messages.newDoctor("钱进");
		// i from 10 to 30 gives 21 rows; each id joins a prefix, the doctor id and i so the ids
		// stay unique. The rows go straight into the table list rather than through insert.
		for (int i = 10; i < 31; i++) {
			Map<String, Object> w = new LinkedHashMap<String, Object>();
			w.put("id", "2015050" + me.get("id") + i);
			w.put("doctor_id", me.get("id"));
			w.put("money", "10.00");
			w.put("fee", "0.10");
			w.put("real_money", "9.90");
			w.put("bank_card", "6222020200112233445");
			w.put("status", "已到账");
			w.put("create_time", "2015-05-" + i + " 08:00:00");
			Backend.table("withdrawal").add(w);
		}
		MainActivity main = Screens.login((String) me.get("mobile"), "123456");
		MyBenefitFragmentTest.benefit(main).findViewById(R.id.tvActionBarRight).performClick();
		ListView list = (ListView) MyBenefitFragmentTest.top(main, WithDrawHistoryFragment.class).getView().findViewById(R.id.xListView);
		// The first page holds 20 of the 21 rows (adapter count 22 with the two extra rows);
		// scrolling to the end loads the 21st, giving 23.
		Screens.waitFor(() -> list.getAdapter().getCount() == 20 + 2);
		Screens.more(list);
		Screens.waitFor(() -> list.getAdapter().getCount() == 21 + 2);
		assertTrue(Screens.texts(list).contains("提现10.00 元"));
	}
}
