/*
 * Only the nested Data class carries fields: one discussion group per instance, which can be
 * sorted by sortKey.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * @ClassName: TalkGroupModel
 * @Description: 讨论组
 *
 */
public class TalkGroupModel {

	public static class Data {
		public String name;// 讨论组名称
		public String info;// 讨论组简介
		public String sortKey;// 名称拼音，用于按字母排序
		public String group_id;// 讨论组的聊天群号
	}
}
