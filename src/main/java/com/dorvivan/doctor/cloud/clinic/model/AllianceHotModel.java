/*
 * Public-field record for one alliance activity list item; the participation flag is_act stays a
 * string.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * @ClassName:  AllianceHotModel
 * @Description:联盟活动列表
 *
 */
public class AllianceHotModel {
	public String id;
	public String title;//活动标题
	public String content;//活动简介
	public String img;//活动图标
	public String is_act;//是否参与活动
	public String create_time;//开始时间

}
