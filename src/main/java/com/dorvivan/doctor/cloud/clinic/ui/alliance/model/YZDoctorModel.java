/*
 * Plain public-field holder for one doctor's id, image, name, info and sign.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.model;

public class YZDoctorModel {
    public String doctor_id;
    public String img;
    public String doctor_name;
    public String info;
    public String sign;
}
