/*
 * register() fills Backend.commands with one handler per request code. Each handler takes the
 * request's string parameters and answers with Backend.ok or Backend.error, changing doctor rows
 * found by mobile or id in place. 0101 stores an SMS code in Backend.smsCodes, so it must come
 * before 0110, 0102 and 0105, which compare that code with the identify parameter. 0102 and 0105
 * then remove the code, so it serves only one register or reset. Profile writes go through
 * PROFILE, and profile() returns every PROFILE field, giving an empty string where one is unset.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's account commands: SMS codes, register, log in, passwords, the doctor's profile, and the
 * lists the profile pickers ask for by the doctor's phone (0226 titles, 0227 hospitals, 0228 departments).
 */
class AccountCommands {
	/** The profile fields that 0113, 0106 and 0107 may set, and that 0225 returns. */
	static final String[] PROFILE = { "doctor_name", "img", "info", "level_name", "clinic_name", "hos_name", "dep_name",
			"expertin", "license_number", "certification_number", "card_front_img", "card_back_img", "license_img",
			"certification_img", "dep_tel", "email" };

	static void register() {
		Backend.commands.put("0101", p -> {
			boolean registered = doctorByMobile(p.get("mobile")) != null;
			if ("1".equals(p.get("flag")) != registered) {
				return Backend.error(registered ? "该手机号已注册" : "该手机号未注册");
			}
			Backend.sendSms(p.get("mobile"));
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0110", p -> codeMatches(p) ? Backend.ok(new ArrayList<Object>()) : Backend.error("验证码错误"));
		Backend.commands.put("0102", p -> {
			if (doctorByMobile(p.get("mobile")) != null) {
				return Backend.error("该手机号已注册");
			}
			if (!codeMatches(p)) {
				return Backend.error("验证码错误");
			}
			Map<String, Object> doctor = new LinkedHashMap<String, Object>();
			doctor.put("mobile", p.get("mobile"));
			doctor.put("password", p.get("password"));
			Backend.insert("doctor", doctor);
			Backend.smsCodes.remove(p.get("mobile"));
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0105", p -> {
			Map<String, Object> doctor = doctorByMobile(p.get("mobile"));
			if (doctor == null) {
				return Backend.error("该手机号未注册");
			}
			if (!codeMatches(p)) {
				return Backend.error("验证码错误");
			}
			doctor.put("password", p.get("password"));
			Backend.smsCodes.remove(p.get("mobile"));
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0103", p -> {
			Map<String, Object> doctor = doctorByMobile(p.get("mobile"));
			if (doctor == null || !String.valueOf(p.get("password")).equals(doctor.get("password"))) {
				return Backend.error("手机号或密码错误");
			}
			List<Object> data = new ArrayList<Object>();
			if (doctor.get("doctor_name") != null) {
				Map<String, Object> user = new LinkedHashMap<String, Object>();
				for (String f : new String[] { "id", "doctor_name", "check_flag", "img", "info" }) {
					user.put(f, doctor.get(f));
				}
				data.add(user);
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0108", p -> {
			Map<String, Object> doctor = doctorByMobile(p.get("mobile"));
			if (doctor == null || !String.valueOf(p.get("old_password")).equals(doctor.get("password"))) {
				return Backend.error("原密码错误");
			}
			doctor.put("password", p.get("new_password"));
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0113", p -> {
			Map<String, Object> doctor = doctorByMobile(p.get("mobile"));
			if (doctor == null) {
				return Backend.error("该手机号未注册");
			}
			set(doctor, p);
			doctor.put("doctor_name", p.get("name"));
			doctor.put("id_card", p.get("id_card"));
			doctor.put("img", p.get("head_img"));
			doctor.put("check_flag", "0");
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.Command update = p -> {
			Map<String, Object> doctor = Backend.first("doctor", "id", p.get("doctor_id"));
			if (doctor == null) {
				return Backend.error("医生不存在");
			}
			set(doctor, p);
			return Backend.ok(new ArrayList<Object>());
		};
		Backend.commands.put("0106", update);
		Backend.commands.put("0107", update);
		Backend.commands.put("0109", p -> {
			Map<String, Object> doctor = Backend.first("doctor", "id", p.get("doctor_id"));
			if (doctor == null || p.get("head_img") == null || p.get("head_img").isEmpty()) {
				return Backend.error("头像上传失败");
			}
			doctor.put("img", p.get("head_img"));
			return Backend.ok(new ArrayList<Object>());
		});
		Backend.commands.put("0225", p -> {
			Map<String, Object> doctor = Backend.first("doctor", "id", p.get("doctor_id"));
			List<Object> data = new ArrayList<Object>();
			if (doctor != null) {
				data.add(profile(doctor));
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0226", p -> {
			if (doctorByMobile(p.get("phone")) == null) {
				return Backend.error("该手机号未注册");
			}
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("clinic_data", Backend.table("clinic_title"));
			r.put("level_data", Backend.table("level_title"));
			return r;
		});
		Backend.commands.put("0227", p -> {
			if (doctorByMobile(p.get("phone")) == null) {
				return Backend.error("该手机号未注册");
			}
			String key = p.get("key") == null ? "" : p.get("key");
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> h : Backend.table("hospital")) {
				if (String.valueOf(h.get("hos_name")).contains(key) || String.valueOf(h.get("city_name")).contains(key)) {
					data.add(h);
				}
			}
			return Backend.ok(data);
		});
		Backend.commands.put("0228", p -> doctorByMobile(p.get("phone")) == null ? Backend.error("该手机号未注册")
				: Backend.ok(Backend.table("keshi")));
	}

	static Map<String, Object> doctorByMobile(String mobile) {
		return Backend.first("doctor", "mobile", mobile);
	}

	/** The doctor as DoctorModel reads it (0225 and the other doctor lists). */
	static Map<String, Object> profile(Map<String, Object> doctor) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("doctor_id", doctor.get("id"));
		m.put("phone", doctor.get("mobile"));
		for (String f : PROFILE) {
			m.put(f, doctor.get(f) == null ? "" : doctor.get(f));
		}
		return m;
	}

	private static void set(Map<String, Object> doctor, Map<String, String> p) {
		for (String f : PROFILE) {
			if (p.containsKey(f)) {
				doctor.put(f, p.get(f));
			}
		}
	}

	private static boolean codeMatches(Map<String, String> p) {
		String code = Backend.smsCodes.get(p.get("mobile"));
		return code != null && code.equals(p.get("identify"));
	}
}
