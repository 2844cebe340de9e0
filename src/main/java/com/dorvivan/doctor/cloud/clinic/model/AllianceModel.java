/*
 * Public-field record for one alliance list entry. It is Serializable, so it can travel whole
 * inside an Intent or Bundle. Counts such as att_num, news_num and people_num, and flags such as
 * is_join and is_checked, are all raw strings.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName:  AllianceModel
 * @Description:联盟列表模型
 *
 */
public class AllianceModel implements Serializable{
	public String id;
	public String master_id;
	public String master_name;
	public String doc_info;//管理员简介
	public String att;//坐标
	public String att_num;//关注数量
	public String head_img;//管理者头像
	public String create_time;//创建时间
	public String name;//联盟名
	public String info;//联盟简介
	public String img;//图标
	public String news_num;//未读数量
	public String is_join;//是否加入
	public String is_admin;//是否为管理者
	public String people_num;//人数
	public String is_checked;//是否为认证
	public String board;//详情里面的图片
	public String is_index;//是否在首页显示
}
