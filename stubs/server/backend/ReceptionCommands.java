package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's commands for the cloud clinic: a doctor's video orders
 * seen as receptions (0243 list, 0244 detail, 0130 cancel), the doctor's remark on a patient (0128),
 * the work schedule's slots and booked orders (0204 month, 0123 add, 0301 edit, 0126 delete), a
 * patient's case file (0210) and the standard message to a patient (0112).
 * Tables: video_order (status 0 booked, 1 paid, both waiting; 2 finished; 3 cancelled), arrange
 * (slots), patient_case, picture_consult, patient_remark, standard_message; patient (shared).
 * Seeded dates relative to now: "in_days" (with "time_id") becomes create_date at start; an order
 * with "in_minutes" is always that many minutes ahead of the moment it is read.
 */
class ReceptionCommands {
	static final int PAGE = 10;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		for (String t : new String[] { "video_order", "arrange" }) {
			for (Map<String, Object> row : Backend.table(t)) {
				Object days = row.remove("in_days");
				if (days != null) {
					row.put("create_date", LocalDate.now().plusDays(((Number) days).longValue()).format(DAY));
				}
			}
		}
		Backend.commands.put("0243", p -> {
			List<Map<String, Object>> orders = orders(p.get("doctor_id"));
			if ("1".equals(p.get("status"))) {
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> o : orders) {
					if (waiting(o) && !at(o).toLocalDate().isBefore(LocalDate.now())) {
						data.add(admission(o));
					}
				}
				return Backend.ok(data);
			}
			List<Map<String, Object>> over = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> wait = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : orders) {
				if (waiting(o)) {
					wait.add(o);
				} else if ("2".equals(o.get("status"))) {
					over.add(0, o);
				}
			}
			int page = p.get("page") == null ? 0 : Integer.parseInt(p.get("page"));
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("wait", page(wait, page));
			r.put("over", page(over, page));
			return r;
		});
		Backend.commands.put("0244", p -> {
			Map<String, Object> o = order(p.get("do_id"), p.get("doctor_id"));
			if (o == null || !String.valueOf(o.get("uid")).equals(p.get("uid"))) {
				return Backend.error("接诊不存在");
			}
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			List<Object> cases = new ArrayList<Object>();
			for (Map<String, Object> c : cases(p.get("uid"), p.get("doctor_id"))) {
				cases.add(pick(c, "create_time", "img", "title", "content"));
			}
			r.put("case", cases);
			List<Object> descs = new ArrayList<Object>();
			Map<String, Object> remark = remark(p.get("doctor_id"), p.get("uid"));
			if (remark != null) {
				descs.add(pick(remark, "descs"));
			}
			r.put("descs", descs);
			Map<String, Object> detail = pick(o, "disease_name", "disease_description", "disease_img");
			detail.put("appointment_time", at(o).format(SECOND));
			r.put("order", list(detail));
			Map<String, Object> fee = new LinkedHashMap<String, Object>();
			fee.put("min", minutes(o));
			fee.put("money", o.get("total_price"));
			r.put("user", list(fee));
			return r;
		});
		Backend.commands.put("0130", p -> {
			Map<String, Object> o = order(p.get("orderid"), p.get("doctor_id"));
			if (o == null) {
				return Backend.error("接诊不存在");
			}
			if (!waiting(o)) {
				return Backend.error("该接诊已完成或已取消，不能取消");
			}
			o.put("status", p.get("status"));
			o.put("cancel_reason", p.get("season"));
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("msg", "已取消接诊");
			return r;
		});
		Backend.commands.put("0128", p -> {
			if (Backend.first("patient", "uid", p.get("uid")) == null) {
				return Backend.error("患者不存在");
			}
			Map<String, Object> remark = remark(p.get("doctor_id"), p.get("uid"));
			if (remark == null) {
				remark = new LinkedHashMap<String, Object>();
				remark.put("doctor_id", p.get("doctor_id"));
				remark.put("uid", p.get("uid"));
				Backend.insert("patient_remark", remark);
			}
			remark.put("descs", p.get("remark"));
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0204", p -> {
			String[] ym = String.valueOf(p.get("arrange_date")).split("-");
			if (ym.length != 2 || !ym[0].matches("\\d+") || !ym[1].matches("\\d+")) {
				return Backend.error("日期格式错误");
			}
			String month = String.format("%s-%02d-", ym[0], Integer.parseInt(ym[1]));
			List<Object> slots = new ArrayList<Object>();
			for (Map<String, Object> a : Backend.where("arrange", "doctor_id", p.get("doctor_id"))) {
				if (String.valueOf(a.get("create_date")).startsWith(month)) {
					Map<String, Object> s = pick(a, "id", "start_id", "end_id", "create_date", "per_price");
					s.put("diff", String.valueOf((minute(a.get("end_id")) - minute(a.get("start_id"))) / 20));
					slots.add(s);
				}
			}
			List<Object> booked = new ArrayList<Object>();
			for (Map<String, Object> o : orders(p.get("doctor_id"))) {
				LocalDateTime at = at(o);
				if (at.format(DAY).startsWith(month)) {
					Map<String, Object> patient = patient(o);
					Map<String, Object> b = pick(o, "id", "uid", "num", "total_price", "status");
					b.put("time_id", at.toLocalTime().toString());
					b.put("create_date", at.format(DAY));
					b.put("create_time", at.format(SECOND));
					b.put("username", patient.get("username"));
					b.put("phone", patient.get("mobile"));
					b.put("img", patient.get("img"));
					booked.add(b);
				}
			}
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("arrange_data", slots);
			r.put("ordered_data", booked);
			return r;
		});
		Backend.commands.put("0123", p -> {
			String clash = clash(p, null);
			if (clash != null) {
				return Backend.error(clash);
			}
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("doctor_id", p.get("doctor_id"));
			a.put("per_price", p.get("per_price"));
			set(a, p);
			Backend.insert("arrange", a);
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0301", p -> {
			Map<String, Object> a = slot(p);
			if (a == null) {
				return Backend.error("出诊时间不存在");
			}
			String clash = clash(p, a);
			if (clash != null) {
				return Backend.error(clash);
			}
			set(a, p);
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0126", p -> {
			Map<String, Object> a = slot(p);
			if (a == null) {
				return Backend.error("出诊时间不存在");
			}
			Backend.table("arrange").remove(a);
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0210", p -> {
			Map<String, Object> patient = Backend.first("patient", "uid", p.get("uid"));
			if (patient == null) {
				return Backend.error("患者不存在");
			}
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("user_data", list(pick(patient, "uid", "username", "sex", "age", "img", "descs")));
			List<Object> cases = new ArrayList<Object>();
			for (Map<String, Object> c : cases(p.get("uid"), p.get("doctor_id"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("time", epoch(c.get("create_time")));
				m.put("imgs", String.valueOf(c.get("img")).isEmpty() ? new String[0] : String.valueOf(c.get("img")).split(","));
				cases.add(m);
			}
			r.put("case_data", cases);
			List<Object> videos = new ArrayList<Object>();
			for (Map<String, Object> o : orders(p.get("doctor_id"))) {
				if ("2".equals(o.get("status")) && String.valueOf(o.get("uid")).equals(p.get("uid"))) {
					Map<String, Object> v = new LinkedHashMap<String, Object>();
					v.put("create_date", at(o).format(DAY));
					v.put("time_id", at(o).toLocalTime().toString());
					videos.add(v);
				}
			}
			r.put("order_data", videos);
			List<Map<String, Object>> talks = mine("picture_consult", p.get("uid"), p.get("doctor_id"));
			talks.sort(Comparator.comparing(t -> String.valueOf(t.get("create_time"))));
			List<Object> talkData = new ArrayList<Object>();
			for (Map<String, Object> t : talks) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("create_time", epoch(t.get("create_time")));
				talkData.add(m);
			}
			r.put("talk_data", talkData);
			return r;
		});
		Backend.commands.put("0112", p -> {
			Map<String, Object> patient = Backend.first("patient", "uid", p.get("uid"));
			if (patient == null) {
				return Backend.error("患者不存在");
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("doctor_id", p.get("doctor_id"));
			m.put("uid", p.get("uid"));
			m.put("content", p.get("username") + "您好，我是" + p.get("doctor_name") + "医生，请按时复诊，如有不适请及时联系我。");
			m.put("create_time", LocalDateTime.now().format(SECOND));
			Backend.insert("standard_message", m);
			return Backend.ok(new ArrayList<Object>());
		});
	}

	/** The doctor's video orders, earliest appointment first. */
	static List<Map<String, Object>> orders(String doctorId) {
		List<Map<String, Object>> rows = Backend.where("video_order", "doctor_id", doctorId);
		rows.sort(Comparator.comparing(ReceptionCommands::at));
		return rows;
	}

	static Map<String, Object> order(String id, String doctorId) {
		Map<String, Object> o = Backend.first("video_order", "id", id);
		return o != null && String.valueOf(o.get("doctor_id")).equals(doctorId) ? o : null;
	}

	static boolean waiting(Map<String, Object> o) {
		return "0".equals(o.get("status")) || "1".equals(o.get("status"));
	}

	/** The appointment: create_date and time_id, or in_minutes from now. */
	static LocalDateTime at(Map<String, Object> o) {
		Object in = o.get("in_minutes");
		if (in != null) {
			return LocalDateTime.now().plusMinutes(((Number) in).longValue()).truncatedTo(ChronoUnit.MINUTES);
		}
		return LocalDate.parse(String.valueOf(o.get("create_date"))).atTime(LocalTime.parse(String.valueOf(o.get("time_id"))));
	}

	static String minutes(Map<String, Object> o) {
		return String.valueOf(Integer.parseInt(String.valueOf(o.get("num"))) * 20);
	}

	static Map<String, Object> patient(Map<String, Object> o) {
		Map<String, Object> patient = Backend.first("patient", "uid", o.get("uid"));
		return patient == null ? new LinkedHashMap<String, Object>() : patient;
	}

	/** An order as AdmissionModel reads it: sex and status as the words shown. */
	static Map<String, Object> admission(Map<String, Object> o) {
		Map<String, Object> patient = patient(o);
		Map<String, Object> m = pick(o, "uid", "doctor_id", "disease_name", "disease_description");
		m.put("do_id", o.get("id"));
		m.put("username", patient.get("username"));
		m.put("img", patient.get("img"));
		m.put("sex", "1".equals(patient.get("sex")) ? "男" : "女");
		m.put("age", patient.get("age"));
		m.put("min", minutes(o));
		m.put("money", o.get("total_price"));
		m.put("status", waiting(o) ? "待视频" : "2".equals(o.get("status")) ? "已完成" : "已取消");
		m.put("create_time", at(o).format(MINUTE));
		return m;
	}

	static List<Object> page(List<Map<String, Object>> rows, int page) {
		List<Object> out = new ArrayList<Object>();
		for (int i = page * PAGE; i < rows.size() && i < (page + 1) * PAGE; i++) {
			out.add(admission(rows.get(i)));
		}
		return out;
	}

	/** The rows of a table for this patient and doctor, oldest first. */
	static List<Map<String, Object>> mine(String table, String uid, String doctorId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Backend.where(table, "uid", uid)) {
			if (String.valueOf(row.get("doctor_id")).equals(doctorId)) {
				out.add(row);
			}
		}
		return out;
	}

	static List<Map<String, Object>> cases(String uid, String doctorId) {
		List<Map<String, Object>> rows = mine("patient_case", uid, doctorId);
		rows.sort(Comparator.comparing(c -> String.valueOf(c.get("create_time"))));
		return rows;
	}

	static Map<String, Object> remark(String doctorId, String uid) {
		List<Map<String, Object>> rows = mine("patient_remark", uid, doctorId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static Map<String, Object> slot(Map<String, String> p) {
		Map<String, Object> a = Backend.first("arrange", "id", p.get("arrange_id"));
		return a != null && String.valueOf(a.get("doctor_id")).equals(p.get("doctor_id")) ? a : null;
	}

	static void set(Map<String, Object> a, Map<String, String> p) {
		a.put("create_date", p.get("create_date"));
		a.put("start_id", p.get("start_id"));
		a.put("end_id", p.get("end_id"));
	}

	/** Why the slot in p cannot be kept (besides the slot being edited), or null. */
	static String clash(Map<String, String> p, Map<String, Object> self) {
		int start = minute(p.get("start_id"));
		int end = minute(p.get("end_id"));
		if (end <= start) {
			return "结束时间须晚于开始时间";
		}
		for (Map<String, Object> a : Backend.where("arrange", "doctor_id", p.get("doctor_id"))) {
			if (a != self && String.valueOf(a.get("create_date")).equals(p.get("create_date"))
					&& start < minute(a.get("end_id")) && minute(a.get("start_id")) < end) {
				return "该时间段与已有的出诊时间重叠";
			}
		}
		return null;
	}

	static int minute(Object hhmm) {
		String[] t = String.valueOf(hhmm).split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	static String epoch(Object time) {
		return String.valueOf(LocalDateTime.parse(String.valueOf(time), SECOND).atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	static Map<String, Object> pick(Map<String, Object> row, String... fields) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : fields) {
			m.put(f, row.get(f) == null ? "" : row.get(f));
		}
		return m;
	}

	static List<Object> list(Object item) {
		List<Object> l = new ArrayList<Object>();
		l.add(item);
		return l;
	}
}
