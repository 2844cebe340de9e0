/*
 * Plain data holder for one video's id, title, file path, size and duration.
 */
package com.dorvivan.doctor.cloud.clinic.chat.domain;

public class VideoEntity {
	
	public int ID;
	public String title;
	public String filePath;
	public int size;
	public int duration;
	
}
