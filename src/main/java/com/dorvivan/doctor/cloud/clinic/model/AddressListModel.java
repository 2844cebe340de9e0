/*
 * Public-field record for one consultation contact-list entry; every value, flags included, is
 * kept as a string.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * 
 * @ClassName: AddressListModel
 * @Description: 会诊通讯录模型
 * 
 */
public class AddressListModel {
	public String id;
	public String doctor_name;
	public String img;
	public String info;
	public String is_friend;//1是好友0不是好友
	public String phone;
	//新增的字段，医生姓名的首字母，进行排序用
	public String sortKey;
}
