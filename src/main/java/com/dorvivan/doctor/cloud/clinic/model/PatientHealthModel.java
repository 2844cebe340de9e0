/*
 * Serializable public-field record for one health-knowledge article a doctor shares with patients.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName: PatientHealthModel
 * @Description: 医生的患者健康知识实体类
 * 
 */
public class PatientHealthModel implements Serializable{
	public String create_time;
	public String img;
	public String title;
	public String content;

}
