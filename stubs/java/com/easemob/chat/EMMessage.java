/*
 * Stand-in for com.easemob.chat.EMMessage of the Easemob chat SDK 2.x: one chat message with its type,
 * direction, sender, receiver, chat type, time, body, string attributes and read state.
 * toString() is "msg{from:<from>, to:<to> body:<body>" with the body's own string form, which the
 * message lists cut the preview text from.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum Type {
		TXT, IMAGE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private static final AtomicLong SEQUENCE = new AtomicLong();

	public Direct direct;
	private final Type type;
	private final String msgId;
	private MessageBody body;
	private String from;
	private String to;
	private ChatType chatType = ChatType.Chat;
	private long msgTime;
	private boolean unread;
	/** Package-private: the chat service posts them with the message. */
	final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgTime = System.currentTimeMillis();
		this.msgId = msgTime + "-" + SEQUENCE.incrementAndGet();
		this.unread = direct == Direct.RECEIVE;
	}

	/** A message to send: direction SEND, time now, read. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	/** A message received: direction RECEIVE, time now, unread. */
	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public synchronized void addBody(MessageBody body) {
		this.body = body;
	}

	public synchronized MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	/** Sets the receiver: a user name, or a group id for a group chat. */
	public synchronized void setReceipt(String to) {
		this.to = to;
	}

	public synchronized String getTo() {
		return to;
	}

	public synchronized String getFrom() {
		return from;
	}

	public synchronized void setFrom(String from) {
		this.from = from;
	}

	public synchronized ChatType getChatType() {
		return chatType;
	}

	public synchronized void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public synchronized long getMsgTime() {
		return msgTime;
	}

	public synchronized void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/** The attribute's value; an attribute never set throws. */
	public synchronized String getStringAttribute(String key) throws EaseMobException {
		if (!attributes.containsKey(key)) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return attributes.get(key);
	}

	public synchronized String getStringAttribute(String key, String defaultValue) {
		return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
	}

	public synchronized boolean isUnread() {
		return unread;
	}

	public synchronized void setUnread(boolean unread) {
		this.unread = unread;
	}

	@Override
	public synchronized String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body;
	}
}
