/*
 * Signed-in doctor's account, with every field a public string. ChatActivity reads doctor_name and
 * img from it to fill the sender attributes of each outgoing message.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName: LoginUser
 * @Description: 登录医生账号（cmd 0103 返回 data[0]，由 PrefController 序列化保存）
 *
 */
public class LoginUser implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;// 医生id
	public String doctor_name;// 医生姓名
	public String mobile;// 登录手机号
	public String pswd;// 登录密码
	public String check_flag;// 审核状态 0审核中 2未通过 其他已通过
	public String img;// 头像图片名称
	public String info;// 个人简介

	public LoginUser() {
	}
}
