/*
 * Holds a hospital search reply: a list of entries with province, city, hospital name and id, all
 * strings. getData returns that list itself.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.util.List;

/**
 * @ClassName: HospitalInfoModel
 * @Description: 医院搜索结果（cmd 0227）
 *
 */
public class HospitalInfoModel {
	public List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		public String province_name;// 省
		public String city_name;// 市
		public String hos_name;// 医院名称
		public String hos_id;// 医院id（数字）
	}
}
