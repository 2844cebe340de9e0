/*
 * Holds one parsed group detail as two lists: group records in data and member records in
 * member_data, with every field kept as a String. Both nested classes are inner (non-static), so
 * code that creates them directly needs an enclosing GroupDetail instance.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message.models;

import java.util.List;

public class GroupDetail {
	private List<Data> data;
	private List<Member_Data> member_data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public List<Member_Data> getMember_data() {
		return member_data;
	}

	public void setMember_data(List<Member_Data> member_data) {
		this.member_data = member_data;
	}

	public class Data {
		public String create_time;
		public String group_id;
		public String id;
		public String info;
		public String is_master;
		public String name;
		public String type;
	}

	public class Member_Data {
		public String clinic_name;
		public String create_time;
		public String dep_name;
		public String hos_name;
		public String id;
		public String img;
		public String is_friend;
		public String name;
	}
}
