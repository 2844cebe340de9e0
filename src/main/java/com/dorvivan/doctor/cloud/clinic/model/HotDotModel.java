/*
 * Public-field record for one hot-topic item and its posting doctor; limits and flags such as
 * max_num and is_joined arrive as strings.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * 热点模型
 *
 */
public class HotDotModel {
	public String id;
	public String img;
	public String title;
	public String content;
	public String hot_line;
	public String doctor_id;
	public String doctor_name;
	public String doctor_img;
	public String create_time;
	public String show_time;
	public String site;
	public String max_num;
	public String is_joined;
}
