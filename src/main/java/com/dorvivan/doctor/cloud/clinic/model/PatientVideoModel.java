/*
 * Holds only a registration appointment time and a status string for one patient list item.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**  
 * @ClassName:  PatientVideoModel 
 * @Description:患者列表类
 *  
 */
public class PatientVideoModel {
    public String appointment_time;//挂号预约时间
    public String status;
}
