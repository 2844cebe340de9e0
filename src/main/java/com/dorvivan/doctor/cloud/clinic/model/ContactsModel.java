/*
 * Serializable public-field record for one address-book doctor, with a boolean isChecked alongside
 * the string profile fields.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName: ContactsModel
 * @Description: 通讯录类
 * 
 */
public class ContactsModel implements Serializable {
	public String doctor_id; // 会诊者id
	public String doctor_name; // 会诊者姓名
	public String img; // 头像
	public String info; // 基本信息描述
	public String level_name;// 等级
	public String dep_name;// 科室
	public String expertin; // 擅长
	public String hos_name; // 医院
	public String clinic_name;// 诊所
	public String sec;
	public String pinyin; 
	/**
	 * Starts false for every newly constructed instance.
	 */
	public boolean isChecked = false;
}
