package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** The backend stand-in's commands for the mine area; each reads and changes Backend's tables. */
class MineCommands {
	static void register() {
		// 0111: the doctor's work location, longitude jd and latitude wd, kept on the doctor.
		Backend.commands.put("0111", p -> {
			Map<String, Object> doctor = Backend.first("doctor", "id", p.get("doctor_id"));
			if (doctor == null) {
				return Backend.error("医生不存在");
			}
			try {
				Double.parseDouble(p.get("jd"));
				Double.parseDouble(p.get("wd"));
			} catch (RuntimeException e) {
				return Backend.error("位置信息有误");
			}
			doctor.put("jd", p.get("jd"));
			doctor.put("wd", p.get("wd"));
			return Backend.ok(new ArrayList<Object>());
		});
		// 0134: a doctor's feedback, kept in the table feedback.
		Backend.commands.put("0134", p -> {
			if (Backend.first("doctor", "id", p.get("doctor_id")) == null) {
				return Backend.error("医生不存在");
			}
			String content = p.get("content") == null ? "" : p.get("content").trim();
			if (content.isEmpty()) {
				return Backend.error("反馈内容不能为空");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("doctor_id", p.get("doctor_id"));
			row.put("content", content);
			row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Backend.insert("feedback", row);
			Map<String, Object> r = Backend.ok(new ArrayList<Object>());
			r.put("msg", "提交成功，感谢您的反馈");
			return r;
		});
	}
}
