/*
 * Plain data holder for one health-record entry; every field is a string, as the reply sends it.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * @ClassName: HealthRecardModel
 * @Description: 患者健康档案（cmd 0240 的 data 中每一项）
 *
 */
public class HealthRecardModel {
	public String title;// 标题
	public String content;// 内容
	public String imgstr;// 图片名称，多张以逗号分隔
	public String create_time;// 创建时间
}
