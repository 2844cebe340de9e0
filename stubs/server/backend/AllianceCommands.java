/*
 * Handlers read and write Backend tables through where, first, insert and table, and answer
 * through Backend.ok or this class's ok(msg). List answers are sorted newest first and cut into
 * pages of PAGE_SIZE by page(). Each doctor has at most one alliance_member row per alliance. 0402
 * adds an applicant row with status "0". 0401 adds the creator as master and each listed doctor as
 * a member. Only status "1" rows count for member(), people_num and is_join. Each page path wraps
 * the renderer already registered there when register() runs: it tries this area's record first
 * and falls back to that renderer.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's commands for the alliance area: the alliance lists and detail (0205, 0211),
 * members (0206), alliance dynamics (0236) and activities (0237), the doctor's alliances (0235), friends
 * (0222), friend requests (0412), create (0401), apply (0402) and leave (0413); the activity and alliance
 * dynamic pages.
 * Tables: alliance, alliance_member (status "1" member, "0" applying), activity (status "1" passed),
 * the dynamics area's "dynamic" and this area's "alliance_dynamic" (status "0" pending), friend,
 * friend_request (status "0" pending).
 */
class AllianceCommands {
	static final int PAGE_SIZE = 10;

	static void register() {
		Backend.commands.put("0205", p -> {
			String unionId = p.get("union_id");
			if (unionId == null || unionId.isEmpty()) {
				return Backend.ok(page(alliances(Backend.table("alliance"), p.get("doctor_id")), p.get("page")));
			}
			Map<String, Object> union = Backend.first("alliance", "id", unionId);
			if (union == null) {
				return Backend.error("该医盟不存在");
			}
			List<Object> data = new ArrayList<Object>();
			data.add(alliance(union, p.get("doctor_id")));
			return Backend.ok(data);
		});
		Backend.commands.put("0211", p -> {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> union : Backend.table("alliance")) {
				if (member(union.get("id"), p.get("doctor_id")) != null) {
					mine.add(union);
				}
			}
			return Backend.ok(page(alliances(mine, p.get("doctor_id")), p.get("page")));
		});
		Backend.commands.put("0206", p -> {
			List<Map<String, Object>> rows = members(p.get("union_id"));
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> row : rows) {
				data.add(memberRow(row, p.get("doctor_id")));
			}
			// MemberFragment pages; the management screens ask without a page and get everyone.
			return Backend.ok(p.get("page") == null ? data : page(data, p.get("page")));
		});
		Backend.commands.put("0236", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			rows.addAll(dynamics(p.get("union_id")));
			sortNewestFirst(rows);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> row : rows) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", row.get("id"));
				m.put("title", text(row.get("title")));
				m.put("content", text(row.get("content")));
				m.put("create_time", text(row.get("create_time")));
				Object author = row.get("user_id") != null ? row.get("user_id") : row.get("doctor_id");
				m.put("user_name", doctorName(author));
				m.put("img", text(row.get("img")));
				data.add(m);
			}
			return Backend.ok(page(data, p.get("page")));
		});
		// Passed activities: with union_id the alliance's, without (我的发布) those the doctor published.
		Backend.commands.put("0237", p -> {
			String unionId = p.get("union_id");
			boolean mine = unionId == null || unionId.isEmpty();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : Backend.where("activity", "status", "1")) {
				if (mine ? String.valueOf(row.get("doctor_id")).equals(p.get("doctor_id"))
						: unionId.equals(String.valueOf(row.get("union_id")))) {
					rows.add(row);
				}
			}
			sortNewestFirst(rows);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> row : rows) {
				data.add(activity(row));
			}
			return Backend.ok(page(data, p.get("page")));
		});
		Backend.commands.put("0222", p -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> f : Backend.where("friend", "doctor_id", p.get("doctor_id"))) {
				Map<String, Object> doctor = Backend.first("doctor", "id", f.get("friend_id"));
				if (doctor != null) {
					// The fields DoctorFriendModel (the Mine friends list) and ContactsModel read.
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", doctor.get("id"));
					m.put("doctor_id", doctor.get("id"));
					for (String field : new String[] { "doctor_name", "img", "info", "level_name", "dep_name", "expertin",
							"hos_name", "clinic_name", "dep_tel", "email" }) {
						m.put(field, text(doctor.get(field)));
					}
					m.put("is_friend", "1");
					data.add(m);
				}
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0412", p -> {
			String doctorId = p.get("doctor_id");
			String friendId = p.get("friend_id");
			if (Backend.first("doctor", "id", friendId) == null) {
				return Backend.error("该医生不存在");
			}
			if (String.valueOf(friendId).equals(doctorId)) {
				return Backend.error("不能添加自己为好友");
			}
			if (isFriend(doctorId, friendId)) {
				return Backend.error("对方已是您的好友");
			}
			for (Map<String, Object> r : Backend.where("friend_request", "doctor_id", doctorId)) {
				if (String.valueOf(friendId).equals(String.valueOf(r.get("friend_id"))) && "0".equals(r.get("status"))) {
					return Backend.error("您已发送过申请，请等待对方确认");
				}
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("doctor_id", doctorId);
			r.put("friend_id", friendId);
			r.put("cause", text(p.get("cause")));
			r.put("status", "0");
			r.put("create_time", now());
			Backend.insert("friend_request", r);
			return ok("好友申请已发送");
		});
		Backend.commands.put("0401", p -> {
			String doctorId = p.get("doctor_id");
			String name = p.get("union_name") == null ? "" : p.get("union_name").trim();
			if (name.isEmpty()) {
				return Backend.error("医盟名称不能为空");
			}
			if (Backend.first("alliance", "name", name) != null) {
				return Backend.error("该医盟名称已存在");
			}
			Map<String, Object> union = new LinkedHashMap<String, Object>();
			union.put("master_id", doctorId);
			union.put("name", name);
			union.put("info", text(p.get("info")));
			union.put("img", text(p.get("img")));
			union.put("board", "");
			union.put("create_time", now());
			Backend.insert("alliance", union);
			union.put("group_id", "g" + union.get("id"));
			join(union.get("id"), doctorId, "1", "1", "");
			String ids = p.get("member_ids");
			if (ids != null) {
				for (String id : ids.split(",")) {
					id = id.trim();
					if (!id.isEmpty() && Backend.first("doctor", "id", id) != null && member(union.get("id"), id) == null) {
						join(union.get("id"), id, "0", "1", "");
					}
				}
			}
			return ok("医盟创建成功");
		});
		Backend.commands.put("0402", p -> {
			String unionId = p.get("union_id");
			String doctorId = p.get("doctor_id");
			if (Backend.first("alliance", "id", unionId) == null) {
				return Backend.error("该医盟不存在");
			}
			Map<String, Object> row = membership(unionId, doctorId);
			if (row != null) {
				return Backend.error("1".equals(row.get("status")) ? "您已是该医盟成员" : "您已提交过申请，请等待盟主审核");
			}
			join(unionId, doctorId, "0", "0", text(p.get("join_cause")));
			return ok("申请已提交，请等待盟主审核");
		});
		Backend.commands.put("0413", p -> {
			Map<String, Object> row = member(p.get("union_id"), p.get("doctor_id"));
			if (row == null) {
				return Backend.error("您不是该医盟成员");
			}
			if ("1".equals(row.get("is_master"))) {
				return Backend.error("盟主不能退出医盟");
			}
			Backend.table("alliance_member").remove(row);
			return ok("您已退出该医盟");
		});
		page("/union/active/", q -> {
			Map<String, Object> row = Backend.first("activity", "id", q.get("id"));
			if (row == null) {
				return null;
			}
			Map<String, Object> a = activity(row);
			return "<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h1>" + a.get("title")
					+ "</h1><p>主办：" + a.get("master") + "</p><p>时间：" + a.get("start_time") + " - " + a.get("end_time")
					+ "</p><p>地点：" + a.get("site") + "</p><p>" + a.get("content") + "</p></body></html>";
		});
		page("/trends/detail/", q -> {
			Map<String, Object> row = Backend.first("alliance_dynamic", "id", q.get("id"));
			if (row == null) {
				return null;
			}
			return "<html><head><meta charset=\"utf-8\"><title>" + text(row.get("title")) + "</title></head><body><h1>"
					+ text(row.get("title")) + "</h1><p>" + doctorName(row.get("user_id")) + " " + text(row.get("create_time"))
					+ "</p><p>" + text(row.get("content")) + "</p></body></html>";
		});
	}

	/** Serves the page for this area's records and hands other ids to a page another area put there. */
	private static void page(String path, Backend.Page mine) {
		Backend.Page other = Backend.pages.get(path);
		Backend.pages.put(path, q -> {
			String html = mine.render(q);
			if (html == null && other != null) {
				html = other.render(q);
			}
			return html == null ? "<html><body>内容不存在</body></html>" : html;
		});
	}

	private static Map<String, Object> ok(String msg) {
		Map<String, Object> r = Backend.ok(new ArrayList<Object>());
		r.put("msg", msg);
		return r;
	}

	/** The alliances as AllianceModel reads them, newest first. */
	private static List<Object> alliances(List<Map<String, Object>> unions, String doctorId) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(unions);
		sortNewestFirst(sorted);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> union : sorted) {
			out.add(alliance(union, doctorId));
		}
		return out;
	}

	static Map<String, Object> alliance(Map<String, Object> union, String doctorId) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : new String[] { "id", "master_id", "name", "info", "img", "board", "create_time", "group_id" }) {
			m.put(f, text(union.get(f)));
		}
		m.put("master_name", doctorName(union.get("master_id")));
		m.put("people_num", String.valueOf(members(union.get("id")).size()));
		m.put("news_num", String.valueOf(dynamics(union.get("id")).size()));
		Map<String, Object> me = member(union.get("id"), doctorId);
		m.put("is_join", me == null ? "0" : "1");
		m.put("is_admin", me != null && "1".equals(me.get("is_admin")) ? "1" : "0");
		return m;
	}

	/** The members (status "1") of an alliance: the master first, then the admins, then by joining time. */
	static List<Map<String, Object>> members(Object unionId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Backend.where("alliance_member", "union_id", unionId)) {
			if ("1".equals(row.get("status"))) {
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int rank = rank(a) - rank(b);
				return rank != 0 ? rank : text(a.get("create_time")).compareTo(text(b.get("create_time")));
			}

			private int rank(Map<String, Object> row) {
				return "1".equals(row.get("is_master")) ? 0 : "1".equals(row.get("is_admin")) ? 1 : 2;
			}
		});
		return rows;
	}

	private static Map<String, Object> memberRow(Map<String, Object> row, String viewerId) {
		Map<String, Object> doctor = Backend.first("doctor", "id", row.get("doctor_id"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", text(row.get("doctor_id")));
		m.put("doctor_id", text(row.get("doctor_id")));
		for (String f : new String[] { "doctor_name", "img", "info", "hos_name", "dep_name", "clinic_name" }) {
			m.put(f, doctor == null ? "" : text(doctor.get(f)));
		}
		m.put("is_master", text(row.get("is_master")));
		m.put("is_admin", text(row.get("is_admin")));
		m.put("is_friend", isFriend(viewerId, row.get("doctor_id")) ? "1" : "0");
		m.put("join_cause", text(row.get("join_cause")));
		m.put("create_time", text(row.get("create_time")));
		return m;
	}

	/** The doctor's record in the alliance, member or applicant, or null. */
	private static Map<String, Object> membership(Object unionId, Object doctorId) {
		for (Map<String, Object> row : Backend.where("alliance_member", "union_id", unionId)) {
			if (String.valueOf(doctorId).equals(String.valueOf(row.get("doctor_id")))) {
				return row;
			}
		}
		return null;
	}

	/** The doctor's membership (status "1") in the alliance, or null. */
	static Map<String, Object> member(Object unionId, Object doctorId) {
		Map<String, Object> row = membership(unionId, doctorId);
		return row != null && "1".equals(row.get("status")) ? row : null;
	}

	private static Map<String, Object> join(Object unionId, Object doctorId, String master, String status, String cause) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("union_id", unionId);
		row.put("doctor_id", doctorId);
		row.put("is_master", master);
		row.put("is_admin", master);
		row.put("status", status);
		row.put("join_cause", cause);
		row.put("create_time", now());
		Backend.table("alliance_member").add(row);
		return row;
	}

	/** The alliance's published dynamics: the dynamics area's table and this area's seed. */
	private static List<Map<String, Object>> dynamics(Object unionId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String table : new String[] { "dynamic", "alliance_dynamic", "article" }) {
			for (Map<String, Object> row : Backend.where(table, "union_id", unionId)) {
				if (row.get("status") == null || "1".equals(row.get("status"))) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** An activity as ActiveFragment reads it. */
	private static Map<String, Object> activity(Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : new String[] { "id", "union_id", "doctor_id", "title", "content", "img", "create_time", "master",
				"start_time", "end_time" }) {
			m.put(f, text(row.get(f)));
		}
		m.put("doctor_name", doctorName(row.get("doctor_id")));
		m.put("pass_time", row.get("pass_time") != null ? text(row.get("pass_time")) : text(row.get("create_time")));
		m.put("site", row.get("site") != null ? text(row.get("site")) : text(row.get("address")));
		m.put("num", row.get("num") != null ? text(row.get("num")) : "0");
		m.put("max_num", row.get("max_num") != null && !text(row.get("max_num")).isEmpty() ? text(row.get("max_num")) : "0");
		return m;
	}

	static boolean isFriend(Object doctorId, Object friendId) {
		for (Map<String, Object> f : Backend.where("friend", "doctor_id", doctorId)) {
			if (String.valueOf(friendId).equals(String.valueOf(f.get("friend_id")))) {
				return true;
			}
		}
		return false;
	}

	private static String doctorName(Object doctorId) {
		Map<String, Object> doctor = Backend.first("doctor", "id", doctorId);
		return doctor == null ? "" : text(doctor.get("doctor_name"));
	}

	/** By create_time, newest first; of two made in the same second, the later one first. */
	private static void sortNewestFirst(List<Map<String, Object>> rows) {
		Collections.reverse(rows);
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return text(b.get("create_time")).compareTo(text(a.get("create_time")));
			}
		});
	}

	/** One page (0-based, PAGE_SIZE rows) of the list; an empty or unreadable page number is page 0. */
	private static List<Object> page(List<Object> all, String page) {
		int n = 0;
		try {
			n = Integer.parseInt(page);
		} catch (NumberFormatException e) {
			n = 0;
		}
		int from = Math.min(all.size(), n * PAGE_SIZE);
		return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	private static String text(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
