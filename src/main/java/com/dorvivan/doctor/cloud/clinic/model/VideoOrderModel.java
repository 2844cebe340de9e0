/*
 * Serializable public-field record for the caller of one consultation order, including call count
 * and purpose, all as strings.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName:  VideoOrderModel
 * @Description:订单Model
 *  
 */
public class VideoOrderModel implements Serializable{
	public String uid;// 发起会诊者的id
	public String username;
	public String img;// 头像
	public String act_num;// 通话次数
	public String phone;// 电话
	public String sign;//  会诊目的
}
