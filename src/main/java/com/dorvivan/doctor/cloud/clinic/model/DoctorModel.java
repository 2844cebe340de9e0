/*
 * Serializable public-field record for a consulting doctor's full profile. It includes credential
 * numbers and the images of the business card, practice licence and qualification certificate. All
 * fields, the image ones included, are plain strings.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName: DoctorModel
 * @Description: 会诊者类
 * 
 */
public class DoctorModel implements Serializable{
	public String doctor_id;// 会诊者id
	public String doctor_name;// 会诊者姓名
	public String img;// 头像
	public String phone;// 手机号码
	public String info;// 基本信息描述
	public String level_name;// 等级
	public String clinic_name;// 诊所
	public String hos_name;// 医院
	public String dep_name;// 科室
	public String expertin;// 擅长
	public String license_number;//执业证书号码
	public String certification_number;//资格证书号码
	public String card_front_img;//名片正面照片
	public String card_back_img;//名片反面照片
	public String license_img; //医师执业证书照片
	public String certification_img;//医师资格证书照片
	public String dep_tel;// 科室固定电话
	public String email;// 邮箱
}
