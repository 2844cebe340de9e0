/*
 * Two-level department reply in which each top-level entry carries its own list of
 * sub-departments. getData returns that list itself.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.util.List;

/**
 * @ClassName: KeshiModel
 * @Description: 科室列表（cmd 0228），一级科室下带二级科室
 *
 */
public class KeshiModel {
	public List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		public String id;// 一级科室id
		public String name;// 一级科室名称
		public List<Sub> sub;// 二级科室

		public static class Sub {
			public String id;// 二级科室id
			public String name;// 二级科室名称
		}
	}
}
