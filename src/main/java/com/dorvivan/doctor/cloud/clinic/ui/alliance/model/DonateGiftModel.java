/*
 * Plain holder for a gift's name, image and count.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.model;

public class DonateGiftModel {
	
	public String giftName;
	public String giftImg;
	public int giftNum;

}
