/*
 * Both commands load the caller's doctor row and keep only approved doctors other than the caller.
 * Each match becomes a card in which missing fields turn into empty strings, and is_friend counts
 * only friend rows that go from the caller to that doctor. For 0407, phones are stripped of
 * brackets, split on commas and cut down to digits before they are compared with mobile as text.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's commands for finding friends; each reads and changes Backend's tables.
 * 0233: the approved doctors of my department (same hospital and department) or of my hospital;
 * 0407: the approved doctors whose mobiles are among the phone numbers of my contacts. Both answer
 * in the shape of DoctorFriendModel, with is_friend read from table friend (doctor_id, friend_id).
 */
class FriendCommands {
	private static final String[] CARD = { "doctor_name", "img", "info", "level_name", "dep_name", "expertin",
			"hos_name", "clinic_name", "dep_tel", "email" };

	static void register() {
		Backend.commands.put("0233", p -> {
			Map<String, Object> me = Backend.first("doctor", "id", p.get("doctor_id"));
			if (me == null) {
				return Backend.error("医生不存在");
			}
			boolean dep = "dep".equals(p.get("type"));
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> d : others(me)) {
				if (same(me, d, "hos_name") && (!dep || same(me, d, "dep_name"))) {
					data.add(card(d, me));
				}
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0407", p -> {
			Map<String, Object> me = Backend.first("doctor", "id", p.get("doctor_id"));
			if (me == null) {
				return Backend.error("医生不存在");
			}
			List<String> phones = new ArrayList<String>();
			String list = String.valueOf(p.get("phones")).replaceAll("[\\[\\]]", "");
			for (String phone : list.split(",")) {
				phones.add(phone.replaceAll("[^0-9]", ""));
			}
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> d : others(me)) {
				if (phones.contains(String.valueOf(d.get("mobile")))) {
					data.add(card(d, me));
				}
			}
			return Backend.ok(data);
		});
	}

	/** The approved doctors other than me. */
	private static List<Map<String, Object>> others(Map<String, Object> me) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : Backend.where("doctor", "check_flag", "1")) {
			if (!me.get("id").equals(d.get("id"))) {
				out.add(d);
			}
		}
		return out;
	}

	private static boolean same(Map<String, Object> a, Map<String, Object> b, String field) {
		return a.get(field) != null && a.get(field).equals(b.get(field));
	}

	private static boolean friends(Object doctor, Object friend) {
		for (Map<String, Object> f : Backend.where("friend", "doctor_id", doctor)) {
			if (String.valueOf(friend).equals(String.valueOf(f.get("friend_id")))) {
				return true;
			}
		}
		return false;
	}

	/** A doctor as DoctorFriendModel: id and doctor_id are the doctor's id. */
	private static Map<String, Object> card(Map<String, Object> d, Map<String, Object> me) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", d.get("id"));
		m.put("doctor_id", d.get("id"));
		for (String f : CARD) {
			m.put(f, d.get(f) == null ? "" : d.get(f));
		}
		m.put("is_friend", friends(me.get("id"), d.get("id")) ? "1" : "0");
		return m;
	}
}
