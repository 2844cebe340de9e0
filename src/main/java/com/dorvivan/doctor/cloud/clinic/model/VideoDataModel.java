/*
 * Video consultation reply split into two lists of the same record type. VideoHistoryAdapter
 * computes each end time from the string fields time_id and num, so num must parse as an integer.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.util.List;

/**
 * @ClassName: VideoDataModel
 * @Description: 今日视频接诊（cmd 0215）：data 为待接诊，old_data 为历史
 *
 */
public class VideoDataModel {
	public List<VideoData> data;
	public List<VideoData> old_data;

	public List<VideoData> getData() {
		return data;
	}

	public List<VideoData> getOld_data() {
		return old_data;
	}

	public static class VideoData {
		public String id;// 预约id
		public String uid;// 患者id
		public String username;// 患者姓名
		public String img;// 患者头像
		public String create_date;// 预约日期
		public String time_id;// 开始时间 HH:mm
		public String num;// 预约时段数（每段20分钟）
	}
}
