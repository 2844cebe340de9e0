/*
 * Mutable static sender and recipient ids shared process-wide, starting from fixed defaults.
 */
package com.dorvivan.doctor.cloud.clinic.chat;

public class ChatUser {
	
	public static String userId = "100000001";
	public static String toUserId = "100000002";
	
}
