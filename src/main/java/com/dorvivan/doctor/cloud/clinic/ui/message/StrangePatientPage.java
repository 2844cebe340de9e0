/*
 * Keeps only conversations whose last message has messageRelation exactly "2". A missing attribute
 * reads as "" and is left out.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.support.v4.app.FragmentActivity;

/**
 * 陌生患者咨询: conversations with patients who are strangers (messageRelation "2").
 */
public class StrangePatientPage extends BasePage {

	public StrangePatientPage(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected boolean isPageConversation(String senderName, String receiverName, String messageRelation) {
		return messageRelation.equals("2");
	}
}
