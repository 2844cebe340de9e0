/*
 * Public-field record for one admission request row. Every value, including age, call duration,
 * status and money, is an unparsed string, so callers must convert it before doing arithmetic.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**
 * @ClassName:  AdmissionModel
 * @Description:入院请求列表实体类
 *
 */
public class AdmissionModel {
		public String uid;
		public String doctor_id;
		public String do_id;//ID
		public String username;//患者姓名
		public String img;//头像
		public String sex;//性别
		public String age;//年龄
		public String min;//通话时长
		public String disease_name;//病症名称
		public String disease_description;//病症描述
		public String status;//状态
		public String create_time;//订单创建时间
		public String money;//金额

}
