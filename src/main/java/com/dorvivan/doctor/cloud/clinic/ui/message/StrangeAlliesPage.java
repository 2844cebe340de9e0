/*
 * Keeps only conversations whose last message has messageRelation exactly "4". A missing attribute
 * reads as "" and is left out.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.support.v4.app.FragmentActivity;

/**
 * 陌生医盟消息: conversations with doctors who are not friends (messageRelation "4").
 */
public class StrangeAlliesPage extends BasePage {

	public StrangeAlliesPage(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected boolean isPageConversation(String senderName, String receiverName, String messageRelation) {
		return messageRelation.equals("4");
	}
}
