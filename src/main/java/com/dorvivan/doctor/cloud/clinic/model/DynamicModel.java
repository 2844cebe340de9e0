/*
 * Holds a message-feed response: errcode and msg carry the call status, and data holds the feed
 * items. Each Data item carries the poster, the source clinic or circle, and nested lists of likes
 * (Favour) and replies (Reply). Nothing here validates or converts the string codes, so readers
 * must interpret user_type, from_type and is_admin themselves.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName:  DynamicModel
 * @Description:消息model
 *
 */
public class DynamicModel implements Serializable{
	/**
	 * Fixed version id, so serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String errcode;
	private String msg;
	private List<Data> data;
	
	public String getErrcode() {
		return errcode;
	}
	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public List<Data> getData() {
		return data;
	}
	public void setData(List<Data> data) {
		this.data = data;
	}

	/**
	 * Static, so it can be created without an enclosing DynamicModel. It must be Serializable
	 * because the outer class serializes its data list along with itself.
	 */
	public static class Data implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;// 消息id
		public String user_name;// 用户名称
		public String user_img;// 用户头像
		public String user_id;// 用户id
		public String title;// 消息标题
		public String content;// 消息内容
		public String create_time;// 发布时间
		public String pass_time;// 多久时间前发送的
		public String union_id;// 诊所id
		public String union_img;// 诊所图像
		public String union_name;// 诊所名称
		public String union_info;// 诊所基本信息
		public String user_type;// 0医生 1服务号
		public String from_type;// 信息来源 0诊所好友，1圈子，2关注
		public String is_admin; // 0不是管理员 1是管理员
		public String msg_id;// 如果自己是用户，和这个字段一样，是同一个用户的话closed按钮不可用
		public String hos_name;// 医院
		public String dep_name;// 科室
		public String clinic_name;// 诊所
		public String level_name;// 等级
		public String img;// 图片名称，多张以逗号分隔
		public List<Favour> favour;// 点赞的人集合
		public List<Reply> reply;// 回复的人的集合
		
		/**
		 * Must stay Serializable: Data serializes its reply list with it, and a non-serializable
		 * element would make writing the whole message fail.
		 */
		public static class Reply implements Serializable{
			public String id;// 回复人id
			public String content;// 回复内容
			public String user_id;// 回复人用户id
			public String name;// 回复人姓名
			public String img;// 回复人头像
			public String type;// 0圈子 1诊所
			public String reply_user;// 回复给某某谁
			public String reply_userid;// 回复给某某
			public String reply_usertype;// 回复给某某身份
			public String hos_name;// 医院
			public String dep_name;// 科室
		}
		/**
		 * Serializable for the same reason as Reply, because the favour list is written together
		 * with its Data item.
		 */
		public static class Favour implements Serializable{
			public String id;// 点赞人id
			public String type;// 0圈子 1诊所
			public String user_id;// 点赞人id
			public String name;// 点赞人姓名
			public String img;// 点赞人头像
			public String hos;// 点赞人医院
			public String dep_name;// 科室
			public String hos_name;// 医院
		}
	}
}
