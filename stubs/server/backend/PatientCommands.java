package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's commands for the patient area (stands in for the clinic server's patient
 * calls and the patient sign-up page): a doctor's patients (0202), one patient (0210), the
 * patient's health records (0240 list, 0125 add) and video consults (0245: the cloud clinic's
 * video_order rows for the patient and doctor, oldest first), and the page that
 * Contants.BASE_PROFILE + doctor id opens. Tables: patient (shared), health_record.
 */
class PatientCommands {
	static final String[] PATIENT = { "uid", "username", "sex", "age", "img", "descs", "create_date", "time_id" };
	static final int PAGE = 20;

	static void register() {
		Backend.commands.put("0202", p -> {
			if (Backend.first("doctor", "id", p.get("doctor_id")) == null) {
				return Backend.error("医生不存在");
			}
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> row : Backend.where("patient", "doctor_id", p.get("doctor_id"))) {
				data.add(fields(row, PATIENT));
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0240", p -> {
			if (Backend.first("patient", "uid", p.get("user_id")) == null) {
				return Backend.error("患者不存在");
			}
			List<Map<String, Object>> rows = records(p.get("user_id"));
			int from = PAGE * Integer.parseInt(p.get("page") == null || p.get("page").isEmpty() ? "0" : p.get("page"));
			List<Object> data = new ArrayList<Object>();
			for (int i = from; i < rows.size() && i < from + PAGE; i++) {
				data.add(fields(rows.get(i), new String[] { "id", "title", "content", "imgstr", "create_time" }));
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0125", p -> {
			if (Backend.first("patient", "uid", p.get("user_id")) == null) {
				return Backend.error("患者不存在");
			}
			if (p.get("content") == null || p.get("content").trim().isEmpty()) {
				return Backend.error("新增档案的内容不能为空");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("user_id", p.get("user_id"));
			row.put("doctor_id", p.get("doctor_id"));
			row.put("title", p.get("title") == null ? "" : p.get("title"));
			row.put("content", p.get("content"));
			row.put("imgstr", p.get("imgstr") == null ? "" : p.get("imgstr"));
			row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Backend.insert("health_record", row);
			List<Object> data = new ArrayList<Object>();
			data.add(row);
			return Backend.ok(data);
		});
		Backend.commands.put("0245", p -> {
			if (Backend.first("patient", "uid", p.get("uid")) == null) {
				return Backend.error("患者不存在");
			}
			List<Object> video = new ArrayList<Object>();
			for (Map<String, Object> o : ReceptionCommands.orders(p.get("doctor_id"))) {
				if (String.valueOf(o.get("uid")).equals(p.get("uid"))) {
					video.add(ReceptionCommands.pick(ReceptionCommands.admission(o), "create_time", "status"));
				}
			}
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("video", video);
			return r;
		});
		Backend.pages.put("/webreg/register.php", q -> {
			Map<String, Object> doctor = Backend.first("doctor", "id", q.get("doc_id"));
			if (doctor == null || doctor.get("doctor_name") == null) {
				return "<html><body><p>医生不存在</p></body></html>";
			}
			return "<html><head><meta charset=\"utf-8\"><title>患者注册</title></head><body><h2>" + doctor.get("doctor_name")
					+ " " + doctor.get("clinic_name") + "</h2><p>" + doctor.get("hos_name") + " " + doctor.get("dep_name")
					+ "</p><p>注册成为" + doctor.get("doctor_name") + "医生的患者</p></body></html>";
		});
	}

	/** The patient's health records, newest first. */
	static List<Map<String, Object>> records(String uid) {
		List<Map<String, Object>> rows = Backend.where("health_record", "user_id", uid);
		Collections.sort(rows, (a, b) -> String.valueOf(b.get("create_time")).compareTo(String.valueOf(a.get("create_time"))));
		return rows;
	}

	static Map<String, Object> fields(Map<String, Object> row, String[] names) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : names) {
			m.put(f, row.get(f) == null ? "" : row.get(f));
		}
		return m;
	}
}
