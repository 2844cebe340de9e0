/*
 * Public-field record for one alliance member; is_admin and is_master are string flags, not
 * booleans.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * 联盟成员实体
 *
 */
public class AllianceMembetModel {
	public String id;
	public String doctor_id;
	public String doctor_name;//成员姓名
	public String img;//成员头像
	public String info;//成员简介
	public String is_admin;//是否为管理员
	public String is_master;//是否为创建者
	public String create_time;//加入时间
	public String join_cause;//加入原因
	public String sec;
	public String pinyin;
}
