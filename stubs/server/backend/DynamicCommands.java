package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's commands for the dynamic area; each reads and changes Backend's tables.
 * Tables: "dynamic" (id, doctor_id, union_id "" for a personal post, title, content, img as a comma
 * list, status "1" shown / "0" waiting for the alliance's review, create_time), "favour" (trends_id,
 * doctor_id), "reply" (trends_id, doctor_id, content, parent_id); it also reads doctor, friend,
 * alliance, alliance_member, patient and "activity" (id, union_id, doctor_id, title, content, img,
 * create_time, status when it has one).
 */
class DynamicCommands {
	static final int PAGE_SIZE = 10;
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register() {
		// The feed: union_id "0" the home feed, "-1" one's own posts, "1" one's posts in alliances.
		Backend.commands.put("0224", p -> {
			String me = p.get("doctor_id");
			if (Backend.first("doctor", "id", me) == null) {
				return Backend.error("医生不存在");
			}
			String union = p.get("union_id") == null ? "0" : p.get("union_id");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : Backend.table("dynamic")) {
				boolean personal = "".equals(str(d.get("union_id")));
				boolean mine = me.equals(str(d.get("doctor_id")));
				boolean show;
				if ("-1".equals(union)) {
					show = personal && mine;
				} else if ("1".equals(union)) {
					show = !personal && mine;
				} else if (personal) {
					show = mine || isFriend(me, str(d.get("doctor_id")));
				} else {
					show = "1".equals(str(d.get("status"))) && isMember(me, str(d.get("union_id")));
				}
				if (show) {
					items.add(item(d, me));
				}
			}
			if ("0".equals(union) || "".equals(union)) {
				addEvents(me, items);
			}
			Collections.sort(items, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					int c = str(b.get("create_time")).compareTo(str(a.get("create_time")));
					return c != 0 ? c : Long.compare(num(b.get("id")), num(a.get("id")));
				}
			});
			int page = (int) num(p.get("page"));
			List<Object> data = new ArrayList<Object>();
			for (int i = page * PAGE_SIZE; i < items.size() && i < (page + 1) * PAGE_SIZE; i++) {
				data.add(items.get(i));
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0601", p -> {
			String me = p.get("doctor_id");
			if (Backend.first("doctor", "id", me) == null) {
				return Backend.error("医生不存在");
			}
			String content = p.get("content") == null ? "" : p.get("content").trim();
			if (content.isEmpty()) {
				return Backend.error("发布的内容不能为空");
			}
			String union = p.get("union_id") == null ? "" : p.get("union_id");
			String status = "1";
			if (!union.isEmpty()) {
				Map<String, Object> alliance = Backend.first("alliance", "id", union);
				Map<String, Object> member = member(me, union);
				if (alliance == null || member == null || !"1".equals(str(member.get("status")))) {
					return Backend.error("您还不是该医盟成员");
				}
				boolean master = me.equals(str(alliance.get("master_id")));
				status = master || "1".equals(str(member.get("is_admin"))) ? "1" : "0";
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("doctor_id", me);
			d.put("union_id", union);
			d.put("title", p.get("title") == null ? "" : p.get("title"));
			d.put("content", content);
			d.put("img", p.get("img") == null ? "" : p.get("img"));
			d.put("status", status);
			d.put("create_time", new SimpleDateFormat(TIME).format(new Date()));
			Backend.insert("dynamic", d);
			List<Object> data = new ArrayList<Object>();
			data.add(item(d, me));
			Map<String, Object> r = Backend.ok(data);
			r.put("msg", "1".equals(status) ? "发布成功" : "已提交审核");
			return r;
		});
		// Like or, when the doctor already likes it, unlike: the app reads exactly these two msgs.
		Backend.commands.put("0115", p -> {
			String me = p.get("doctor_id");
			if (Backend.first("doctor", "id", me) == null || Backend.first("dynamic", "id", p.get("trends_id")) == null) {
				return Backend.error("动态不存在");
			}
			for (Map<String, Object> f : Backend.where("favour", "trends_id", p.get("trends_id"))) {
				if (me.equals(str(f.get("doctor_id")))) {
					Backend.table("favour").remove(f);
					Map<String, Object> r = Backend.ok(new ArrayList<Object>());
					r.put("msg", "取消点赞");
					return r;
				}
			}
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("trends_id", p.get("trends_id"));
			f.put("doctor_id", me);
			f.put("create_time", new SimpleDateFormat(TIME).format(new Date()));
			Backend.insert("favour", f);
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("msg", "点赞成功");
			return r;
		});
		Backend.commands.put("0116", p -> {
			String me = p.get("doctor_id");
			if (Backend.first("doctor", "id", me) == null || Backend.first("dynamic", "id", p.get("trends_id")) == null) {
				return Backend.error("动态不存在");
			}
			String content = p.get("content") == null ? "" : p.get("content").trim();
			if (content.isEmpty()) {
				return Backend.error("回复内容不能为空");
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("trends_id", p.get("trends_id"));
			r.put("doctor_id", me);
			r.put("content", content);
			r.put("parent_id", p.get("parent_id") == null ? "" : p.get("parent_id"));
			r.put("create_time", new SimpleDateFormat(TIME).format(new Date()));
			Backend.insert("reply", r);
			List<Object> data = new ArrayList<Object>();
			data.add(reply(r));
			return Backend.ok(data);
		});
		Backend.pages.put("/trends/detail/", q -> {
			Map<String, Object> d = Backend.first("dynamic", "id", q.get("id"));
			if (d == null) {
				return page("动态详情", "<p>该动态不存在或已删除</p>");
			}
			Map<String, Object> item = item(d, "");
			StringBuilder b = new StringBuilder();
			if (!"".equals(item.get("union_name"))) {
				b.append("<p class=\"union\">").append(esc(item.get("union_name"))).append("</p>");
			}
			b.append("<p class=\"author\">").append(esc(item.get("user_name"))).append(" ").append(esc(item.get("hos_name")))
					.append(" ").append(esc(item.get("dep_name"))).append("</p>");
			b.append("<p class=\"time\">").append(esc(item.get("create_time"))).append("</p>");
			if (!"".equals(item.get("title"))) {
				b.append("<h2>").append(esc(item.get("title"))).append("</h2>");
			}
			b.append("<p class=\"content\">").append(esc(item.get("content"))).append("</p>").append(images(str(d.get("img"))));
			List<?> favour = (List<?>) item.get("favour");
			List<?> replies = (List<?>) item.get("reply");
			b.append("<p class=\"counts\">赞 ").append(favour.size()).append(" · 评论 ").append(replies.size()).append("</p><ul>");
			for (Object o : replies) {
				Map<?, ?> r = (Map<?, ?>) o;
				b.append("<li>").append(esc(r.get("name"))).append("：").append(esc(r.get("content"))).append("</li>");
			}
			return page(str(item.get("title")).isEmpty() ? "动态详情" : str(item.get("title")), b.append("</ul>").toString());
		});
	}

	/** A dynamic as the feed and DynamicModel.Data read it, with its likes and replies. */
	static Map<String, Object> item(Map<String, Object> d, String me) {
		String union = str(d.get("union_id"));
		Map<String, Object> m = base(str(d.get("id")), union.isEmpty() ? "0" : "1", d.get("create_time"), d.get("doctor_id"), union, me);
		m.put("msg_id", str(d.get("id")));
		m.put("title", str(d.get("title")));
		m.put("content", str(d.get("content")));
		m.put("img", str(d.get("img")));
		List<Object> favour = new ArrayList<Object>();
		for (Map<String, Object> f : Backend.where("favour", "trends_id", d.get("id"))) {
			Map<String, Object> x = person(f.get("doctor_id"));
			x.put("id", str(f.get("id")));
			favour.add(x);
		}
		Collections.reverse(favour);
		List<Object> replies = new ArrayList<Object>();
		for (Map<String, Object> r : Backend.where("reply", "trends_id", d.get("id"))) {
			replies.add(reply(r));
		}
		Collections.reverse(replies);
		m.put("favour", favour);
		m.put("reply", replies);
		return m;
	}

	/** The feed's other kinds: alliance activities (2), alliances created (3) and joined (4), patients (5). */
	private static void addEvents(String me, List<Map<String, Object>> items) {
		for (Map<String, Object> a : Backend.table("activity")) {
			String union = str(a.get("union_id"));
			if (isMember(me, union) && (a.get("status") == null || "1".equals(str(a.get("status"))))) {
				Map<String, Object> m = base(str(a.get("id")), "2", a.get("create_time"), a.get("doctor_id"), union, me);
				m.put("msg_id", str(a.get("id")));
				m.put("title", str(a.get("title")));
				m.put("content", str(a.get("content")));
				m.put("img", str(a.get("img")));
				items.add(withLists(m));
			}
		}
		for (Map<String, Object> u : Backend.table("alliance")) {
			String master = str(u.get("master_id"));
			if (me.equals(master) || isFriend(me, master)) {
				items.add(withLists(event(str(u.get("id")), "3", u.get("create_time"), master, str(u.get("id")), me)));
			}
		}
		for (Map<String, Object> mb : Backend.table("alliance_member")) {
			String doctor = str(mb.get("doctor_id"));
			if ("1".equals(str(mb.get("status"))) && !"1".equals(str(mb.get("is_master"))) && isFriend(me, doctor)) {
				items.add(withLists(event(str(mb.get("union_id")) + doctor, "4", mb.get("create_time"), doctor,
						str(mb.get("union_id")), me)));
			}
		}
		for (Map<String, Object> pt : Backend.where("patient", "doctor_id", me)) {
			Map<String, Object> m = base(str(pt.get("uid")), "5", pt.get("create_date"), null, "", me);
			m.put("msg_id", str(pt.get("uid")));
			m.put("user_id", str(pt.get("uid")));
			m.put("user_name", str(pt.get("username")));
			m.put("user_img", str(pt.get("img")));
			m.put("user_type", "1");
			m.put("title", str(pt.get("descs")));
			m.put("content", "新建了病历");
			m.put("img", "");
			items.add(withLists(m));
		}
	}

	private static Map<String, Object> event(String id, String type, Object time, String doctor, String union, String me) {
		Map<String, Object> m = base(id, type, time, doctor, union, me);
		m.put("msg_id", union);
		m.put("title", "");
		m.put("content", "");
		m.put("img", "");
		return m;
	}

	private static Map<String, Object> withLists(Map<String, Object> m) {
		m.put("favour", new ArrayList<Object>());
		m.put("reply", new ArrayList<Object>());
		return m;
	}

	/** The fields every item has: kind, time, author, alliance, the viewer's rights in it. */
	private static Map<String, Object> base(String id, String type, Object time, Object doctorId, String union, String me) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("from_type", type);
		m.put("create_time", str(time));
		m.put("pass_time", passTime(str(time)));
		Map<String, Object> doctor = doctorId == null ? null : Backend.first("doctor", "id", doctorId);
		m.put("user_id", str(doctorId));
		m.put("user_type", "0");
		for (String[] f : new String[][] { { "user_name", "doctor_name" }, { "user_img", "img" }, { "hos_name", "hos_name" },
				{ "dep_name", "dep_name" }, { "level_name", "level_name" }, { "clinic_name", "clinic_name" } }) {
			m.put(f[0], doctor == null ? "" : str(doctor.get(f[1])));
		}
		Map<String, Object> alliance = union.isEmpty() ? null : Backend.first("alliance", "id", union);
		m.put("union_id", union);
		m.put("union_name", alliance == null ? "" : str(alliance.get("name")));
		m.put("union_img", alliance == null ? "" : str(alliance.get("img")));
		m.put("union_info", alliance == null ? "" : str(alliance.get("info")));
		Map<String, Object> member = union.isEmpty() ? null : member(me, union);
		m.put("is_admin", member != null && "1".equals(str(member.get("status"))) ? str(member.get("is_admin")) : "0");
		return m;
	}

	private static Map<String, Object> reply(Map<String, Object> r) {
		Map<String, Object> x = person(r.get("doctor_id"));
		Map<String, Object> to = Backend.first("doctor", "id", r.get("parent_id"));
		x.put("id", str(r.get("id")));
		x.put("content", str(r.get("content")));
		x.put("reply_userid", str(r.get("parent_id")));
		x.put("reply_user", to == null ? "" : str(to.get("doctor_name")));
		x.put("reply_usertype", "0");
		return x;
	}

	/** A doctor as a like or a reply names him. */
	private static Map<String, Object> person(Object doctorId) {
		Map<String, Object> doctor = Backend.first("doctor", "id", doctorId);
		Map<String, Object> x = new LinkedHashMap<String, Object>();
		x.put("user_id", str(doctorId));
		x.put("name", doctor == null ? "" : str(doctor.get("doctor_name")));
		x.put("type", "0");
		x.put("img", doctor == null ? "" : str(doctor.get("img")));
		x.put("dep_name", doctor == null ? "" : str(doctor.get("dep_name")));
		x.put("hos_name", doctor == null ? "" : str(doctor.get("hos_name")));
		return x;
	}

	static Map<String, Object> member(String doctor, String union) {
		for (Map<String, Object> m : Backend.where("alliance_member", "union_id", union)) {
			if (doctor.equals(str(m.get("doctor_id")))) {
				return m;
			}
		}
		return null;
	}

	private static boolean isMember(String doctor, String union) {
		Map<String, Object> m = member(doctor, union);
		return m != null && "1".equals(str(m.get("status")));
	}

	private static boolean isFriend(String doctor, String other) {
		for (Map<String, Object> f : Backend.where("friend", "doctor_id", doctor)) {
			if (other.equals(str(f.get("friend_id")))) {
				return true;
			}
		}
		return false;
	}

	/** "刚刚", minutes, hours or days ago, else the date. */
	static String passTime(String time) {
		try {
			long s = (System.currentTimeMillis() - new SimpleDateFormat(TIME).parse(time).getTime()) / 1000;
			if (s < 60) {
				return "刚刚";
			} else if (s < 3600) {
				return s / 60 + "分钟前";
			} else if (s < 86400) {
				return s / 3600 + "小时前";
			} else if (s < 86400 * 30) {
				return s / 86400 + "天前";
			}
		} catch (ParseException e) {
			return time;
		}
		return time.length() >= 10 ? time.substring(0, 10) : time;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body
				+ "</body></html>";
	}

	private static String images(String img) {
		StringBuilder b = new StringBuilder();
		for (String name : img.split(",")) {
			if (!name.isEmpty()) {
				b.append("<img src=\"http://img.clinic.example/v1/tfs/").append(esc(name)).append("\">");
			}
		}
		return b.toString();
	}

	private static String esc(Object o) {
		return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static long num(Object o) {
		try {
			return Long.parseLong(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
