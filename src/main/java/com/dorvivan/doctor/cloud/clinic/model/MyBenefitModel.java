package com.dorvivan.doctor.cloud.clinic.model;

/**
 * @ClassName: MyBenefitModel
 * @Description: 我的收益model类
 * 
 */
public class MyBenefitModel {

}
