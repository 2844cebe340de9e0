/*
 * Holds a schedule response: errcode and msg give the call status, arrange_data lists arranged
 * slots with their per-slot price, and ordered_data lists booking entries. ArrangeData and
 * OrderedData are inner, non-static classes, so each instance needs an enclosing ScheduleModel and
 * cannot be created on its own.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.util.List;

/**
 * 日程
 *
 */
public class ScheduleModel {
	private String errcode;
	private String msg;
	private List<ArrangeData> arrange_data;
	private List<OrderedData> ordered_data;
	public class ArrangeData{
		public String id;
		public String diff;
		public String start_id;
		public String end_id;
		public String create_date;
		public String per_price;
	}
	public class OrderedData{
		public String id;
		public String uid;
		public String time_id;
		public String num;
		public String total_price;
		public String create_time;
		public String status;
		public String create_date;
		public String username;
		public String phone;
		public String img;
	}
	public String getErrcode() {
		return errcode;
	}
	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public List<ArrangeData> getArrange_data() {
		return arrange_data;
	}
	public void setArrange_data(List<ArrangeData> arrange_data) {
		this.arrange_data = arrange_data;
	}
	public List<OrderedData> getOrdered_data() {
		return ordered_data;
	}
	public void setOrdered_data(List<OrderedData> ordered_data) {
		this.ordered_data = ordered_data;
	}
}
