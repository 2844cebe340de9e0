/*
 * The message list, 0133, 0414 and both /im pages run under the MessageCommands class lock, so
 * they read and change these tables one at a time. System message ids let 0133 find their source
 * again. A sysmsg row keeps its own id, a request becomes fr or cr plus its row id, and an
 * application becomes ap, the alliance id, a dash and the applicant's id. Deleting a request or
 * application message leaves its source as it is; it adds a sysmsg_deleted row that sysMessages
 * filters out. Agreeing to a friend request adds friend rows both ways and skips any that already
 * exist. Offline delivery records row id and chat name in a set held only in memory, so each
 * message reaches each name once while the process lives. Group membership is checked after a
 * leading doctor is removed from the chat name, and results come oldest first by their parsed
 * time.
 */
package backend;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's commands for the message area; each reads and changes Backend's tables.
 * System messages (0246, 0133) are the doctor's rows of table sysmsg, plus the requests that wait for
 * the doctor's answer: pending rows of friend_request and consult_request (doctor_id asks friend_id,
 * status "0" pending, "1" agreed, "2" refused), answered by 0414, and applications to the alliances
 * the doctor leads or administers (alliance_member status "0"), answered by 0403. Discussion groups
 * (0247) are table talk_group. The chat messages that patients and other doctors send (table
 * chat_message) reach the chat stand-in this way: at its login, EMChatManager fetches GET
 * /im/offline?user=<chat name> and gets each message for that user once. The messages the app sends
 * come in by POST /im/send (from, to, chat_type, text and the attributes).
 */
class MessageCommands {
	static final int PAGE_SIZE = 10;
	private static final String[] REQUESTS = { "friend_request", "consult_request" };
	private static final String[] ATTRIBUTES = { "senderName", "senderHeadImg", "receiverName", "receiverHeadImg",
			"messageRelation" };
	private static final Gson gson = new Gson();
	/** Chat messages already handed out, as row id + "/" + chat name. */
	private static final Set<String> delivered = new HashSet<String>();

	static void register() {
		Backend.commands.put("0246", p -> {
			synchronized (MessageCommands.class) {
				List<Map<String, Object>> all = sysMessages(p.get("doctor_id"));
				int from = Integer.parseInt(p.get("page")) * PAGE_SIZE;
				return Backend.ok(new ArrayList<Object>(all.subList(Math.min(from, all.size()),
						Math.min(from + PAGE_SIZE, all.size()))));
			}
		});
		Backend.commands.put("0133", p -> {
			synchronized (MessageCommands.class) {
				String doctor = p.get("doctor_id");
				String msgId = p.get("msg_id");
				for (Map<String, Object> row : Backend.where("sysmsg", "doctor_id", doctor)) {
					if (msgId.equals(row.get("id"))) {
						Backend.table("sysmsg").remove(row);
						return Backend.ok(new ArrayList<Object>());
					}
				}
				// A request's message goes from the list whether or not it has been answered yet:
				// the screen sends the answer and the delete together.
				if (!isRequestTo(doctor, msgId)) {
					return Backend.error("消息不存在");
				}
				Map<String, Object> hidden = new LinkedHashMap<String, Object>();
				hidden.put("doctor_id", doctor);
				hidden.put("msg_id", msgId);
				Backend.insert("sysmsg_deleted", hidden);
				return Backend.ok(new ArrayList<Object>());
			}
		});
		Backend.commands.put("0414", p -> {
			synchronized (MessageCommands.class) {
				for (String table : REQUESTS) {
					for (Map<String, Object> r : Backend.where(table, "friend_id", p.get("doctor_id"))) {
						if (!String.valueOf(p.get("option_id")).equals(String.valueOf(r.get("doctor_id")))
								|| !"0".equals(r.get("status"))) {
							continue;
						}
						boolean agree = "1".equals(p.get("option"));
						r.put("status", agree ? "1" : "2");
						if (agree && table.equals("friend_request")) {
							befriend(p.get("doctor_id"), p.get("option_id"));
							befriend(p.get("option_id"), p.get("doctor_id"));
						}
						return Backend.ok(new ArrayList<Object>());
					}
				}
				return Backend.error("该申请已处理或不存在");
			}
		});
		Backend.commands.put("0247", p -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> g : Backend.table("talk_group")) {
				if (members(g).contains(p.get("doctor_id"))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					for (String f : new String[] { "id", "group_id", "name", "info" }) {
						m.put(f, g.get(f));
					}
					data.add(m);
				}
			}
			return Backend.ok(data);
		});
		Backend.pages.put("/im/offline", q -> {
			synchronized (MessageCommands.class) {
				return gson.toJson(offline(q.get("user")));
			}
		});
		// What the chat stand-in's sendMessage posts: a text message and its attributes, kept for the receiver.
		Backend.pages.put("/im/send", q -> {
			synchronized (MessageCommands.class) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(q);
				m.put("type", "txt");
				m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				return gson.toJson(Backend.insert("chat_message", m));
			}
		});
	}

	/** The doctor's system messages, newest first, as 0246 returns them. */
	private static List<Map<String, Object>> sysMessages(String doctor) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Backend.where("sysmsg", "doctor_id", doctor)) {
			out.add(message(row.get("id"), row.get("msg_type"), row.get("create_time"), contents("0", row.get("msg_alert"))));
		}
		for (String table : REQUESTS) {
			boolean friend = table.equals("friend_request");
			for (Map<String, Object> r : Backend.where(table, "friend_id", doctor)) {
				if ("0".equals(r.get("status"))) {
					Map<String, String> c = contents("1", name(r.get("doctor_id")) + (friend ? "申请添加您为好友：" : "邀请您会诊：")
							+ r.get("cause"));
					c.put("opId", String.valueOf(r.get("doctor_id")));
					out.add(message(prefix(table) + r.get("id"), friend ? "1" : "3", r.get("create_time"), c));
				}
			}
		}
		for (Map<String, Object> a : applications(doctor)) {
			Map<String, Object> union = Backend.first("alliance", "id", a.get("union_id"));
			Map<String, String> c = contents("2", name(a.get("doctor_id")) + "申请加入" + union.get("name") + "："
					+ a.get("join_cause"));
			c.put("dId", String.valueOf(a.get("doctor_id")));
			c.put("union_id", String.valueOf(a.get("union_id")));
			out.add(message(applicationId(a), "2", a.get("create_time"), c));
		}
		Set<Object> hidden = new HashSet<Object>();
		for (Map<String, Object> h : Backend.where("sysmsg_deleted", "doctor_id", doctor)) {
			hidden.add(h.get("msg_id"));
		}
		out.removeIf(m -> hidden.contains(m.get("msg_id")));
		out.sort((a, b) -> String.valueOf(b.get("create_time")).compareTo(String.valueOf(a.get("create_time"))));
		return out;
	}

	private static Map<String, Object> message(Object id, Object type, Object time, Map<String, String> contents) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("msg_id", String.valueOf(id));
		m.put("msg_type", String.valueOf(type));
		m.put("create_time", time == null ? "" : String.valueOf(time));
		m.put("msg_contents", gson.toJson(contents));
		return m;
	}

	private static Map<String, String> contents(String operateType, Object alert) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("operateType", operateType);
		c.put("msgAlert", String.valueOf(alert));
		return c;
	}

	private static String prefix(String table) {
		return table.equals("friend_request") ? "fr" : "cr";
	}

	private static String applicationId(Map<String, Object> a) {
		return "ap" + a.get("union_id") + "-" + a.get("doctor_id");
	}

	/** Pending applications to the alliances that the doctor leads or administers. */
	private static List<Map<String, Object>> applications(String doctor) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> me : Backend.where("alliance_member", "doctor_id", doctor)) {
			if ("1".equals(me.get("status")) && ("1".equals(me.get("is_master")) || "1".equals(me.get("is_admin")))) {
				for (Map<String, Object> a : Backend.where("alliance_member", "union_id", me.get("union_id"))) {
					if ("0".equals(a.get("status"))) {
						out.add(a);
					}
				}
			}
		}
		return out;
	}

	/** Whether msgId names a request or application addressed to the doctor, answered or not. */
	private static boolean isRequestTo(String doctor, String msgId) {
		for (String table : REQUESTS) {
			for (Map<String, Object> r : Backend.where(table, "friend_id", doctor)) {
				if (msgId.equals(prefix(table) + r.get("id"))) {
					return true;
				}
			}
		}
		// An answered application may be gone from alliance_member: its message names the alliance.
		for (Map<String, Object> me : Backend.where("alliance_member", "doctor_id", doctor)) {
			if (("1".equals(me.get("is_master")) || "1".equals(me.get("is_admin")))
					&& msgId.startsWith("ap" + me.get("union_id") + "-")) {
				return true;
			}
		}
		return false;
	}

	private static String name(Object doctorId) {
		Map<String, Object> d = Backend.first("doctor", "id", doctorId);
		return d == null ? "" : String.valueOf(d.get("doctor_name"));
	}

	private static void befriend(String doctor, String friend) {
		for (Map<String, Object> f : Backend.where("friend", "doctor_id", doctor)) {
			if (friend.equals(f.get("friend_id"))) {
				return;
			}
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("doctor_id", doctor);
		f.put("friend_id", friend);
		Backend.table("friend").add(f);
	}

	private static List<String> members(Map<String, Object> group) {
		return Arrays.asList(String.valueOf(group.get("members")).split(","));
	}

	/**
	 * The chat messages for this chat name not handed out before: one-to-one messages to it, and
	 * messages of the discussion groups it is a member of, from others.
	 */
	private static List<Map<String, Object>> offline(String user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Backend.table("chat_message")) {
			boolean group = "2".equals(row.get("chat_type"));
			boolean forUser;
			if (group) {
				Map<String, Object> g = Backend.first("talk_group", "group_id", row.get("to"));
				forUser = g != null && !user.equals(row.get("from"))
						&& members(g).contains(user.replaceFirst("^doctor", ""));
			} else {
				forUser = user.equals(row.get("to"));
			}
			if (!forUser || !delivered.add(row.get("id") + "/" + user)) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("from", row.get("from"));
			m.put("to", row.get("to"));
			m.put("chat_type", group ? "groupchat" : "chat");
			m.put("type", row.get("type"));
			m.put("text", row.get("text"));
			m.put("url", "http://img.clinic-images.example/v1/tfs/" + row.get("img"));
			m.put("time", millis(String.valueOf(row.get("time"))));
			Map<String, Object> attributes = new LinkedHashMap<String, Object>();
			for (String a : ATTRIBUTES) {
				attributes.put(a, row.get(a) == null ? "" : row.get(a));
			}
			m.put("attributes", attributes);
			out.add(m);
		}
		Collections.sort(out, (a, b) -> Long.compare((Long) a.get("time"), (Long) b.get("time")));
		return out;
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time " + time, e);
		}
	}
}
