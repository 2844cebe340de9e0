/*
 * Serializable public-field record for one patient row; age, sex and the dates are kept as raw
 * strings.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName: PatientModel
 * @Description: 患者模型
 * 
 */
public class PatientModel  implements Serializable{
	public String time_id;
	public String img;
	public String username;
	public String age;
	public String sex;// 1男2女
	public String create_date;
	public String descs;
	public String uid;
	// 新增的字段，姓名的首字母，进行排序用
	public String sortKey;

}
