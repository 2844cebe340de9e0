/*
 * Plain holder for a response's data list. Each MSGData carries a patient's id, name, avatar name,
 * last message text and its time.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message.models;

import java.util.List;

/**
 * @ClassName: MsgModel
 * @Description: 云诊所接诊消息（cmd 0219）
 *
 */
public class MsgModel {
	public List<MSGData> data;

	public List<MSGData> getData() {
		return data;
	}

	public static class MSGData {
		public String uid;// 患者id，聊天账号为 "user"+uid
		public String username;// 患者姓名
		public String img;// 患者头像图片名称
		public String content;// 最后一条消息内容
		public String create_time;// 消息时间
	}
}
