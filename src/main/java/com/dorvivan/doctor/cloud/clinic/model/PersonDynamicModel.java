/*
 * Serializable flat record for one message in a personal space. It repeats the sender and circle
 * fields of DynamicModel.Data but has no like or reply lists. Its union_* fields may describe
 * either a clinic or a circle.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName:  PersonDynamicModel
 * @Description:个人空间的消息model，
 *
 */
public class PersonDynamicModel implements Serializable {
	public  String id;//消息id
	public  String user_name;//用户名称
	public  String user_img;//用户头像
	public  String user_id;//用户id
	public  String title;//消息标题
	public  String content;//消息内容
	public  String create_time;//发布时间
	public  String pass_time;//多久时间前发送的
	public  String union_id;//诊所id 或者圈子id
    public  String union_img;//圈子图像
	public  String union_name;//圈子名称
    public  String union_info;//圈子基本信息
    public  String user_type;//0医生 1服务号
    public  String hos_name;//医院
    public  String dep_name;//科室
    public  String clinic_name;//诊所
    public  String level_name;//等级

	public  String msg_id;//如果自己是用户，和这个字段一样，是同一个用户的话closed按钮不可用
}
