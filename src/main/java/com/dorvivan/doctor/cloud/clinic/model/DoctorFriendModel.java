/*
 * Serializable public-field record for a friend doctor that also carries alliance membership
 * fields (union_id, is_master, is_admin, master_id). Every value, counts and flags included, is a
 * string, so ordering by sortKey or att is textual unless converted.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName: DoctorFriendModel
 * @Description: 好友医生实体类
 * 
 */
public class DoctorFriendModel implements Serializable{
	public String id;
	public String doctor_id;
	public String doctor_name;
	public String img;
	public String info;
	public String level_name;
	public String dep_name;
	public String expertin;
	public String hos_name;
	public String clinic_name;
	public String is_friend;
	public String union_id;
	public String dep_tel;
	public String is_master;
	public String is_admin;
	public String master_id;
	public String email;
	//新增的字段，医生姓名的首字母，进行排序用
	public String sortKey;
	// 好友排行(联盟成员会诊次数)
	public String att;

}
