/*
 * Title-list reply with two separate lists, clinical and teaching, each item holding only a name.
 * The getters return the lists themselves.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.util.List;

/**
 * @ClassName: PositionModel
 * @Description: 职称列表（cmd 0226）：临床职称与教学职称
 *
 */
public class PositionModel {
	public List<Clinic_data> clinic_data;// 临床职称
	public List<Level_data> level_data;// 教学职称

	public List<Clinic_data> getClinic_data() {
		return clinic_data;
	}

	public List<Level_data> getLevel_data() {
		return level_data;
	}

	public static class Clinic_data {
		public String name;
	}

	public static class Level_data {
		public String name;
	}
}
