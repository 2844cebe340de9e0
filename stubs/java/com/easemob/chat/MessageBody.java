/*
 * Stand-in for com.easemob.chat.MessageBody of the Easemob chat SDK 2.x: the content of a message. Its
 * string form ("txt:..." or "image:...") is the body part of EMMessage.toString().
 */
package com.easemob.chat;

public abstract class MessageBody {

	@Override
	public abstract String toString();
}
