package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's commands for managing an alliance: publishing a charity
 * activity with its donation, reviewing pending articles and activities, deleting an activity (0121),
 * articles, admins, members and applications, and the activity's web page. Tables: alliance and
 * alliance_member (shared), activity (shared with the alliance area), donation and article.
 */
class AllianceManageCommands {
	/** The 0117 parameters kept on an activity as they come; site is kept as address. */
	static final String[] ACTIVITY = { "union_id", "doctor_id", "doctor_name", "title", "content", "img", "start_time",
			"end_time", "jd", "wd", "max_num", "master", "company", "donate", "donate_id", "phone1", "phone2",
			"hot_line" };
	static final int PAGE = 20;

	static void register() {
		Backend.commands.put("0235", p -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> m : Backend.where("alliance_member", "doctor_id", p.get("doctor_id"))) {
				Map<String, Object> union = Backend.first("alliance", "id", m.get("union_id"));
				if ("1".equals(m.get("status")) && union != null) {
					data.add(pick(union, "id", "name", "img"));
				}
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0117", p -> {
			if (member(p.get("union_id"), p.get("doctor_id")) == null) {
				return Backend.error("您不是该医盟成员");
			}
			if (empty(p.get("title"))) {
				return Backend.error("请填写活动标题");
			}
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			for (String f : ACTIVITY) {
				a.put(f, p.get(f) == null ? "" : p.get(f));
			}
			a.put("address", p.get("site") == null ? "" : p.get("site"));
			a.put("create_time", now());
			if (manages(p.get("union_id"), p.get("doctor_id"))) {
				a.put("status", "1");
				a.put("pass_time", a.get("create_time"));
			} else {
				a.put("status", "0");
			}
			Backend.insert("activity", a);
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0118", p -> {
			if (empty(p.get("number"))) {
				return Backend.error("请填写捐赠数量");
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (String f : new String[] { "doctor_id", "title", "content", "number", "img" }) {
				d.put(f, p.get(f) == null ? "" : p.get(f));
			}
			d.put("create_time", now());
			Backend.insert("donation", d);
			List<Object> data = new ArrayList<Object>();
			data.add(pick(d, "id"));
			return Backend.ok(data);
		});
		Backend.commands.put("0404", p -> {
			if (member(p.get("union_id"), p.get("doctor_id")) == null) {
				return Backend.error("您不是该医盟成员");
			}
			if (empty(p.get("title"))) {
				return Backend.error("标题不能为空");
			}
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			for (String f : new String[] { "union_id", "doctor_id", "doctor_name", "title", "content" }) {
				a.put(f, p.get(f) == null ? "" : p.get(f));
			}
			a.put("img", "");
			a.put("create_time", now());
			a.put("status", manages(p.get("union_id"), p.get("doctor_id")) ? "1" : "0");
			Backend.insert("article", a);
			// The picture comes as Base64 text of the bytes, with its extension in img_ext.
			if (!empty(p.get("img"))) {
				String name = "article" + a.get("id") + "." + (empty(p.get("img_ext")) ? "jpg" : p.get("img_ext"));
				Backend.images.put(name, Base64.getMimeDecoder().decode(p.get("img")));
				a.put("img", name);
			}
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0208", p -> pending("article", p));
		Backend.commands.put("0209", p -> pending("activity", p));
		Backend.commands.put("0406", p -> {
			Map<String, Object> post = Backend.first("article", "id", p.get("option_id"));
			if (post == null) {
				post = Backend.first("activity", "id", p.get("option_id"));
			}
			if (post == null) {
				return Backend.error("该内容不存在");
			}
			if (!manages(post.get("union_id"), p.get("doctor_id"))) {
				return Backend.error("只有盟主和管理员可以审核");
			}
			if (!"0".equals(post.get("status"))) {
				return Backend.error("该内容已审核");
			}
			if ("1".equals(p.get("option"))) {
				post.put("status", "1");
				post.put("pass_time", now());
				return ok("已通过审核");
			}
			if ("2".equals(p.get("option"))) {
				post.put("status", "2");
				post.put("refuse_cause", p.get("refuse_cause") == null ? "" : p.get("refuse_cause"));
				return ok("已拒绝发布");
			}
			return Backend.error("操作无效");
		});
		Backend.commands.put("0121", p -> {
			Map<String, Object> a = Backend.first("activity", "id", p.get("id"));
			if (a == null || !String.valueOf(a.get("union_id")).equals(p.get("union_id"))) {
				return Backend.error("该活动不存在");
			}
			if (!manages(a.get("union_id"), p.get("doctor_id"))) {
				return Backend.error("只有盟主和管理员可以删除活动");
			}
			Backend.table("activity").remove(a);
			return ok("删除成功");
		});
		Backend.commands.put("0207", p -> {
			if (!manages(p.get("union_id"), p.get("doctor_id"))) {
				return Backend.error("只有盟主和管理员可以查看入盟申请");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : Backend.where("alliance_member", "union_id", p.get("union_id"))) {
				if ("0".equals(m.get("status"))) {
					rows.add(person(m));
				}
			}
			return Backend.ok(page(rows, "doctor_id", p.get("page_id")));
		});
		Backend.commands.put("0403", p -> {
			if (!manages(p.get("union_id"), p.get("doctor_id"))) {
				return Backend.error("只有盟主和管理员可以审核入盟申请");
			}
			Map<String, Object> m = row(p.get("union_id"), p.get("option_id"));
			if (m == null || !"0".equals(m.get("status"))) {
				return Backend.error("该申请不存在");
			}
			if ("1".equals(p.get("option"))) {
				m.put("status", "1");
				m.put("create_time", now());
				return ok("已同意入盟申请");
			}
			if ("2".equals(p.get("option"))) {
				Backend.table("alliance_member").remove(m);
				return ok("已拒绝入盟申请");
			}
			return Backend.error("操作无效");
		});
		Backend.commands.put("0408", p -> {
			Map<String, Object> me = member(p.get("union_id"), p.get("doctor_id"));
			if (me == null || !"1".equals(me.get("is_master"))) {
				return Backend.error("只有盟主可以设置管理员");
			}
			Map<String, Object> m = member(p.get("union_id"), p.get("option_id"));
			if (m == null || "1".equals(m.get("is_master"))) {
				return Backend.error("该医生不是医盟的普通成员");
			}
			if (!"1".equals(p.get("option")) && !"0".equals(p.get("option"))) {
				return Backend.error("操作无效");
			}
			m.put("is_admin", p.get("option"));
			return ok("1".equals(p.get("option")) ? "已设为管理员" : "已取消管理员");
		});
		Backend.commands.put("0411", p -> {
			Map<String, Object> m = member(p.get("union_id"), p.get("option_id"));
			if (m == null) {
				return Backend.error("该医生不是医盟成员");
			}
			// The master removes anyone else; an admin removes plain members only.
			Map<String, Object> me = member(p.get("union_id"), p.get("doctor_id"));
			boolean master = me != null && "1".equals(me.get("is_master"));
			boolean plain = !"1".equals(m.get("is_master")) && !"1".equals(m.get("is_admin"));
			if ("1".equals(m.get("is_master")) || !(master || (plain && manages(p.get("union_id"), p.get("doctor_id"))))) {
				return Backend.error("您无权删除该成员");
			}
			Backend.table("alliance_member").remove(m);
			return ok("删除成功");
		});
		Backend.pages.put("/union/active/", q -> {
			Map<String, Object> a = Backend.first("activity", "id", q.get("id"));
			if (a == null) {
				return "<html><body><p>活动不存在</p></body></html>";
			}
			StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
			sb.append(html(a.get("title"))).append("</title></head><body><h1>").append(html(a.get("title"))).append("</h1>");
			Map<String, Object> union = Backend.first("alliance", "id", a.get("union_id"));
			if (union != null) {
				sb.append("<p>").append(html(union.get("name"))).append("</p>");
			}
			String[][] rows = { { "主办单位", "master" }, { "活动地址", "address" }, { "活动地址", "site" }, { "开始时间", "start_time" },
					{ "结束时间", "end_time" }, { "参与名额", "max_num" }, { "爱心企业", "company" }, { "企业捐赠", "donate" },
					{ "联系电话", "phone1" }, { "联系电话", "phone2" }, { "咨询热线", "hot_line" } };
			for (String[] r : rows) {
				if (!empty(String.valueOf(a.get(r[1]) == null ? "" : a.get(r[1])))) {
					sb.append("<p>").append(r[0]).append("：").append(html(a.get(r[1]))).append("</p>");
				}
			}
			Map<String, Object> gift = Backend.first("donation", "id", a.get("donate_id"));
			if (gift != null) {
				sb.append("<p>爱心物品：").append(html(gift.get("title"))).append(" × ").append(html(gift.get("number")))
						.append("</p>");
			}
			sb.append("<div>").append(html(a.get("content"))).append("</div>");
			for (String img : String.valueOf(a.get("img")).split(",")) {
				if (!img.isEmpty()) {
					sb.append("<img src=\"http://img.clinic.example/v1/tfs/").append(html(img)).append("\"/>");
				}
			}
			return sb.append("</body></html>").toString();
		});
	}

	/** 0208 and 0209: the union's posts with the asked status, for its master and admins, paged by id. */
	static Map<String, Object> pending(String table, Map<String, String> p) {
		if (!manages(p.get("union_id"), p.get("doctor_id"))) {
			return Backend.error("只有盟主和管理员可以审核");
		}
		String status = empty(p.get("status")) ? "0" : p.get("status");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : Backend.where(table, "union_id", p.get("union_id"))) {
			if (status.equals(post.get("status"))) {
				Map<String, Object> r = pick(post, "id", "title", "content", "doctor_id", "doctor_name", "create_time",
						"hot_line", "max_num");
				r.put("img", String.valueOf(post.get("img")).split(",")[0]);
				r.put("site", post.get("address"));
				r.put("show_time", post.get("start_time"));
				Map<String, Object> doctor = Backend.first("doctor", "id", post.get("doctor_id"));
				r.put("doctor_img", doctor == null ? "" : doctor.get("img"));
				rows.add(r);
			}
		}
		return Backend.ok(page(rows, "id", p.get("page_id")));
	}

	/** The rows after the one whose field equals the cursor ("0" or empty: from the start), at most a page. */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, String field, String after) {
		int from = 0;
		if (!empty(after) && !"0".equals(after)) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (after.equals(String.valueOf(rows.get(i).get(field)))) {
					from = i + 1;
				}
			}
		}
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	/** An applicant or member as AllianceMembetModel reads it. */
	static Map<String, Object> person(Map<String, Object> m) {
		Map<String, Object> r = pick(m, "doctor_id", "is_master", "is_admin", "join_cause", "create_time");
		Map<String, Object> doctor = Backend.first("doctor", "id", m.get("doctor_id"));
		for (String f : new String[] { "doctor_name", "img", "info" }) {
			r.put(f, doctor == null || doctor.get(f) == null ? "" : doctor.get(f));
		}
		return r;
	}

	/** The doctor's row in the union (member or applicant), or null. */
	static Map<String, Object> row(Object union, Object doctor) {
		for (Map<String, Object> m : Backend.where("alliance_member", "union_id", union)) {
			if (String.valueOf(doctor).equals(String.valueOf(m.get("doctor_id")))) {
				return m;
			}
		}
		return null;
	}

	/** The doctor's row when a member (status "1"), or null. */
	static Map<String, Object> member(Object union, Object doctor) {
		Map<String, Object> m = row(union, doctor);
		return m != null && "1".equals(m.get("status")) ? m : null;
	}

	/** Whether the doctor is the union's master or one of its admins. */
	static boolean manages(Object union, Object doctor) {
		Map<String, Object> m = member(union, doctor);
		return m != null && ("1".equals(m.get("is_master")) || "1".equals(m.get("is_admin")));
	}

	static Map<String, Object> pick(Map<String, Object> from, String... fields) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String f : fields) {
			r.put(f, from.get(f) == null ? "" : from.get(f));
		}
		return r;
	}

	static Map<String, Object> ok(String msg) {
		Map<String, Object> r = Backend.ok(new ArrayList<Object>());
		r.put("msg", msg);
		return r;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String html(Object o) {
		return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
