/*
 * Stand-in for com.easemob.chat.EMConversation of the Easemob chat SDK 2.x: the messages exchanged
 * with one user or in one group, oldest first, and how many of them are unread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	/** The other user's name, or the group id. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages) {
			if (m.isUnread()) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message read. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			m.setUnread(false);
		}
	}

	/** Adds the message in time order (after every message not newer than it). */
	public synchronized void addMessage(EMMessage message) {
		int at = messages.size();
		while (at > 0 && messages.get(at - 1).getMsgTime() > message.getMsgTime()) {
			at--;
		}
		messages.add(at, message);
	}

	synchronized void addAll(List<EMMessage> older) {
		for (EMMessage m : older) {
			addMessage(m);
		}
	}
}
