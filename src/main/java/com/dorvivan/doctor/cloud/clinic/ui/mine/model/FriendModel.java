package com.dorvivan.doctor.cloud.clinic.ui.mine.model;

/**
 * A friend entry. sortKey drives alphabetical grouping and isChecked holds the selection state.
 */
public class FriendModel {
	public boolean isChecked;

	/** 好友的ID */
	public String fId;
	/** 好友的名称 */
	public String fName;
	/** 好友的图像 */
	public String fImg;
	/** 排序键 值为对应的名称的拼音的首字母 */
	public String sortKey;
	/** 姓名 全拼音 */
	public String pinyin;
}
