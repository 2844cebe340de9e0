/*
 * Only the income and withdrawal rows that exist when register runs have days_ago turned into a
 * create_time. Times are stored as yyyy-MM-dd HH:mm:ss text, so newest and the 0230 period filter
 * compare them as strings, and that sorts them in date order. Amounts are summed as BigDecimal
 * from each row's text and returned as two-decimal strings rounded half up. A withdrawal above
 * balance is refused. Otherwise its fee is rounded to cents: 123.45 gives a fee of 1.23 and
 * real_money 122.22, and the full 123.45 is what later leaves the balance. History pages hold 20
 * rows, and page_id counts from 0.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's commands for the income area (stands in for the clinic server's income,
 * bank card and withdrawal calls, and its bank-card user agreement page): the income summary
 * (0229) and detail by period (0230), adding a bank card (0120), a withdrawal (0114) and the
 * withdrawal history (0232). Tables: income, bank_card, withdrawal. A seeded row's "days_ago"
 * becomes its create_time at start. The balance is the incomes less every withdrawal.
 */
class IncomeCommands {
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	static final int PAGE = 20;
	/** How many of the newest incomes the summary lists. */
	static final int RECENT = 5;
	/** The withdrawal fee: 1% of the amount. */
	static final BigDecimal FEE_RATE = new BigDecimal("0.01");
	static final String[] INCOME = { "status", "create_time", "income", "info", "user_price" };
	static final String[] WITHDRAWAL = { "id", "money", "bank_card", "create_time", "fee", "real_money", "status" };

	static void register() {
		dated("income");
		dated("withdrawal");
		Backend.commands.put("0229", p -> {
			if (Backend.first("doctor", "id", p.get("doctor_id")) == null) {
				return Backend.error("医生不存在");
			}
			List<Map<String, Object>> incomes = newest("income", p.get("doctor_id"));
			List<Object> recent = new ArrayList<Object>();
			for (int i = 0; i < incomes.size() && i < RECENT; i++) {
				recent.add(fields(incomes.get(i), INCOME));
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("total_amount", money(sum(incomes, "income")));
			data.put("real_amount", money(balance(p.get("doctor_id"))));
			data.put("amount_detail", recent);
			return Backend.ok(data);
		});
		Backend.commands.put("0230", p -> {
			if (Backend.first("doctor", "id", p.get("doctor_id")) == null) {
				return Backend.error("医生不存在");
			}
			// type 0 all, 1 the last seven days, 2 the last thirty days
			int days = "1".equals(p.get("type")) ? 7 : "2".equals(p.get("type")) ? 30 : 0;
			String since = format(new Date(System.currentTimeMillis() - days * 86400000L));
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> row : newest("income", p.get("doctor_id"))) {
				if (days == 0 || String.valueOf(row.get("create_time")).compareTo(since) >= 0) {
					data.add(fields(row, INCOME));
				}
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0120", p -> {
			if (Backend.first("doctor", "id", p.get("doctor_id")) == null) {
				return Backend.error("医生不存在");
			}
			if (blank(p.get("person_name"))) {
				return Backend.error("请填写持卡人姓名");
			}
			if (p.get("bank_card") == null || !p.get("bank_card").matches("\\d{16,19}")) {
				return Backend.error("银行卡号有误，请核对后重新输入");
			}
			if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}")) {
				return Backend.error("银行预留手机号有误");
			}
			if (blank(p.get("bank_name")) || blank(p.get("card_type"))) {
				return Backend.error("请选择银行及卡类型");
			}
			Map<String, Object> card = card(p.get("doctor_id"), p.get("bank_card"));
			if (card == null) {
				card = Backend.insert("bank_card", new LinkedHashMap<String, Object>());
				card.put("doctor_id", p.get("doctor_id"));
				card.put("bank_card", p.get("bank_card"));
			}
			for (String f : new String[] { "person_name", "bank_name", "card_type", "phone" }) {
				card.put(f, p.get(f));
			}
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("msg", "银行卡添加成功");
			return r;
		});
		Backend.commands.put("0114", p -> {
			if (Backend.first("doctor", "id", p.get("doctor_id")) == null) {
				return Backend.error("医生不存在");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(String.valueOf(p.get("money")).trim());
			} catch (NumberFormatException e) {
				return Backend.error("请输入正确的提现金额");
			}
			if (amount.signum() <= 0 || amount.scale() > 2) {
				return Backend.error("请输入正确的提现金额");
			}
			if (blank(p.get("bank_card"))) {
				return Backend.error("请先添加银行卡");
			}
			Map<String, Object> card = card(p.get("doctor_id"), p.get("bank_card"));
			if (card == null) {
				return Backend.error("该银行卡未绑定，请先添加银行卡");
			}
			if (amount.compareTo(balance(p.get("doctor_id"))) > 0) {
				return Backend.error("可提现余额不足");
			}
			BigDecimal fee = amount.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(Backend.newId())));
			row.put("doctor_id", p.get("doctor_id"));
			row.put("money", money(amount));
			row.put("fee", money(fee));
			row.put("real_money", money(amount.subtract(fee)));
			for (String f : new String[] { "person_name", "bank_card", "bank_name", "card_type", "phone" }) {
				row.put(f, card.get(f));
			}
			row.put("status", "处理中");
			row.put("create_time", format(new Date()));
			Backend.table("withdrawal").add(row);
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("msg", "提现申请已提交，实际到账" + money(amount.subtract(fee)) + "元");
			return r;
		});
		Backend.commands.put("0232", p -> {
			if (Backend.first("doctor", "id", p.get("doctor_id")) == null) {
				return Backend.error("医生不存在");
			}
			List<Map<String, Object>> rows = newest("withdrawal", p.get("doctor_id"));
			int from = PAGE * Integer.parseInt(blank(p.get("page_id")) ? "0" : p.get("page_id"));
			List<Object> data = new ArrayList<Object>();
			for (int i = from; i < rows.size() && i < from + PAGE; i++) {
				data.add(fields(rows.get(i), WITHDRAWAL));
			}
			return Backend.ok(data);
		});
		Backend.pages.put("/agreement/useragreement", q -> "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
				+ "<h2>银行卡绑定及提现用户协议</h2>"
				+ "<p>一、医生绑定的银行卡须为本人名下的储蓄卡或借记卡，预留手机号须与银行登记的一致。</p>"
				+ "<p>二、提现金额不得超过可提现余额，每笔提现收取" + FEE_RATE.movePointRight(2).stripTrailingZeros().toPlainString()
				+ "%的手续费，实际到账金额为提现金额减去手续费。</p>"
				+ "<p>三、提现申请提交后，款项将于三个工作日内转入所绑定的银行卡。</p></body></html>");
	}

	/** Turns the seeded rows' "days_ago" into a create_time that many days before now. */
	private static void dated(String table) {
		for (Map<String, Object> row : Backend.table(table)) {
			Object days = row.remove("days_ago");
			if (days != null) {
				row.put("create_time", format(new Date(System.currentTimeMillis() - ((Number) days).longValue() * 86400000L)));
			}
		}
	}

	/** The doctor's rows of the table, newest first. */
	private static List<Map<String, Object>> newest(String table, String doctorId) {
		List<Map<String, Object>> rows = Backend.where(table, "doctor_id", doctorId);
		Collections.sort(rows, (a, b) -> String.valueOf(b.get("create_time")).compareTo(String.valueOf(a.get("create_time"))));
		return rows;
	}

	private static Map<String, Object> card(String doctorId, String number) {
		for (Map<String, Object> c : Backend.where("bank_card", "doctor_id", doctorId)) {
			if (String.valueOf(number).equals(c.get("bank_card"))) {
				return c;
			}
		}
		return null;
	}

	/** What the doctor may still withdraw: every income less every withdrawal. */
	static BigDecimal balance(String doctorId) {
		return sum(Backend.where("income", "doctor_id", doctorId), "income")
				.subtract(sum(Backend.where("withdrawal", "doctor_id", doctorId), "money"));
	}

	private static BigDecimal sum(List<Map<String, Object>> rows, String field) {
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> row : rows) {
			total = total.add(new BigDecimal(String.valueOf(row.get(field))));
		}
		return total;
	}

	private static Map<String, Object> fields(Map<String, Object> row, String[] names) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : names) {
			m.put(f, row.get(f) == null ? "" : row.get(f));
		}
		return m;
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String format(Date d) {
		return new SimpleDateFormat(TIME).format(d);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
