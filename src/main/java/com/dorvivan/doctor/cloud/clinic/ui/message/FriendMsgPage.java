/*
 * Accepts a conversation when its last message carries a non-empty sender name or receiver name,
 * whatever its messageRelation, so this page can share conversations with the other pages.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.support.v4.app.FragmentActivity;

/**
 * 好友消息: the conversations the message list shows, those whose last message names a sender or
 * a receiver.
 */
public class FriendMsgPage extends BasePage {

	public FriendMsgPage(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected boolean isPageConversation(String senderName, String receiverName, String messageRelation) {
		return !senderName.equals("") || !receiverName.equals("");
	}
}
