/*
 * Stand-in for com.easemob.chat.EMChatManager of the Easemob chat SDK 2.x: an in-process chat service.
 * Login marks the service connected as that user. Each user has his own conversations, keyed by the
 * other user's name or by the group id. Sending stores the message at once in the sender's
 * conversation with the receiver and posts it, with its attributes, to the backend stand-in (POST
 * http://im.example/im/send), which keeps it for the receiver's next login; receiveMessage (how messages that others send arrive in the
 * stand-in) stores it, unread, in the receiver's conversation with the sender, or, for a group chat,
 * in the logged-in user's conversation of the group (kept until a user logs in when nobody is).
 * A conversation deleted without its messages gets them back when it is opened again. Video calls
 * only remember whom they call.
 * The messages that patients and other doctors send come from the backend stand-in, which holds
 * them: at login the service fetches the user's offline messages over HTTP (GET
 * http://im.example/im/offline?user=<name>, a JSON array; the hosts file points im.example at the
 * backend stand-in, which hands each message out once) and receives them as receiveMessage does. An
 * unreachable server means no offline messages.
 */
package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private static final String OFFLINE_URL = "http://im.example/im/offline?user=";
	private static final String SEND_URL = "http://im.example/im/send";

	private String currentUser;
	private boolean connected;
	private String callingUser;
	/** Each user's conversations, by user name; "" holds those made while nobody is logged in. */
	private final Map<String, Hashtable<String, EMConversation>> conversationsByOwner =
			new HashMap<String, Hashtable<String, EMConversation>>();
	/** Messages of conversations deleted without their messages, by owner and conversation name. */
	private final Map<String, Map<String, List<EMMessage>>> keptMessages =
			new HashMap<String, Map<String, List<EMMessage>>>();
	/** Group messages that arrived while nobody was logged in. */
	private final List<EMMessage> pendingGroupMessages = new ArrayList<EMMessage>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Logs in as username (any password) and reports success. */
	public void login(String username, String password, EMCallBack cb) {
		synchronized (this) {
			currentUser = username;
			connected = true;
			for (EMMessage m : pendingGroupMessages) {
				conversation(username, m.getTo(), true).addMessage(m);
			}
			pendingGroupMessages.clear();
		}
		// Runs on the caller's thread and blocks for the offline fetch, up to 5 s to connect and 5
		// s to read, before cb runs on that same thread. The Easemob SDK logs in in the background
		// and calls back from its own thread.
		for (EMMessage m : fetchOfflineMessages(username)) {
			receiveMessage(m);
		}
		if (cb != null) {
			cb.onSuccess();
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void logout() {
		connected = false;
		currentUser = null;
		callingUser = null;
	}

	/** The logged-in user's conversations (the live table; iterate it synchronized on it). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return table(owner(currentUser));
	}

	public EMConversation getConversation(String username) {
		return getConversation(username, false);
	}

	/** The logged-in user's conversation with username (or of the group), made empty when there is none. */
	public synchronized EMConversation getConversation(String username, boolean isGroup) {
		return conversation(currentUser, username, isGroup);
	}

	/** Removes the conversation; without deleteMessages its messages come back when it is opened again. */
	public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		String owner = owner(currentUser);
		EMConversation removed = table(owner).remove(username);
		Map<String, List<EMMessage>> kept = kept(owner);
		if (deleteMessages) {
			kept.remove(username);
		} else if (removed != null) {
			kept.put(username, removed.getAllMessages());
		}
		return removed != null;
	}

	/**
	 * Sends as the logged-in user: the message is stored at once in the conversation with its receiver
	 * and posted to the chat server, which keeps it for the receiver (each member of a group).
	 */
	public void sendMessage(EMMessage msg, EMCallBack cb) {
		synchronized (this) {
			msg.setFrom(currentUser);
			msg.direct = EMMessage.Direct.SEND;
			msg.setUnread(false);
			conversation(currentUser, msg.getTo(), msg.getChatType() == EMMessage.ChatType.GroupChat)
					.addMessage(msg);
		}
		// The post blocks the caller with the same timeouts, and cb runs on the caller's thread,
		// whereas the SDK sends in the background.
		try {
			StringBuilder form = new StringBuilder();
			Map<String, String> fields = new HashMap<String, String>(msg.attributes);
			fields.put("from", msg.getFrom());
			fields.put("to", msg.getTo());
			fields.put("chat_type", msg.getChatType() == EMMessage.ChatType.GroupChat ? "2" : "1");
			fields.put("text", ((TextMessageBody) msg.getBody()).getMessage());
			for (Map.Entry<String, String> f : fields.entrySet()) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(f.getValue() == null ? "" : f.getValue(), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(SEND_URL).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes("UTF-8"));
			c.getInputStream().close();
		} catch (IOException e) {
			if (cb != null) {
				cb.onError(-1, "chat server unreachable: " + e);
			}
			return;
		}
		if (cb != null) {
			cb.onSuccess();
		}
	}

	/**
	 * Stand-in only: a message someone else sent arrives. A one-to-one message goes, unread, to its
	 * receiver's conversation with its sender; a group message to the logged-in user's conversation of
	 * the group.
	 */
	public synchronized void receiveMessage(EMMessage msg) {
		msg.direct = EMMessage.Direct.RECEIVE;
		msg.setUnread(true);
		if (msg.getChatType() == EMMessage.ChatType.GroupChat) {
			if (currentUser == null) {
				pendingGroupMessages.add(msg);
			} else {
				conversation(currentUser, msg.getTo(), true).addMessage(msg);
			}
		} else {
			conversation(msg.getTo(), msg.getFrom(), false).addMessage(msg);
		}
	}

	/** Unread messages in all of the logged-in user's conversations. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : table(owner(currentUser)).values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized void makeVideoCall(String username) throws EaseMobException {
		if (!connected) {
			throw new EaseMobException("not logged in");
		}
		callingUser = username;
	}

	public synchronized void endCall() {
		callingUser = null;
	}

	/** The user being called, or null when there is no call. */
	public synchronized String getCallingUser() {
		return callingUser;
	}

	/** The user's offline messages from the chat server, oldest first; none when it can't be reached. */
	private static List<EMMessage> fetchOfflineMessages(String username) {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(OFFLINE_URL + URLEncoder.encode(username, "UTF-8"))
					.openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			JSONArray array = new JSONArray(body.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				boolean image = "image".equals(o.getString("type"));
				EMMessage m = EMMessage.createReceiveMessage(image ? EMMessage.Type.IMAGE : EMMessage.Type.TXT);
				m.addBody(image ? new ImageMessageBody(o.getString("url")) : new TextMessageBody(o.getString("text")));
				m.setFrom(o.getString("from"));
				m.setReceipt(o.getString("to"));
				if ("groupchat".equals(o.getString("chat_type"))) {
					m.setChatType(EMMessage.ChatType.GroupChat);
				}
				m.setMsgTime(o.getLong("time"));
				JSONObject attributes = o.getJSONObject("attributes");
				Iterator<String> keys = attributes.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					m.setAttribute(key, attributes.getString(key));
				}
				messages.add(m);
			}
		} catch (IOException e) {
			Log.w("EMChatManager", "no offline messages: " + e);
		} catch (JSONException e) {
			Log.w("EMChatManager", "bad offline messages: " + e);
		}
		return messages;
	}

	private EMConversation conversation(String user, String name, boolean isGroup) {
		String owner = owner(user);
		Hashtable<String, EMConversation> table = table(owner);
		EMConversation c = table.get(name);
		if (c == null) {
			c = new EMConversation(name, isGroup);
			List<EMMessage> older = kept(owner).remove(name);
			if (older != null) {
				c.addAll(older);
			}
			table.put(name, c);
		}
		return c;
	}

	private Hashtable<String, EMConversation> table(String owner) {
		Hashtable<String, EMConversation> table = conversationsByOwner.get(owner);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversationsByOwner.put(owner, table);
		}
		return table;
	}

	private Map<String, List<EMMessage>> kept(String owner) {
		Map<String, List<EMMessage>> kept = keptMessages.get(owner);
		if (kept == null) {
			kept = new HashMap<String, List<EMMessage>>();
			keptMessages.put(owner, kept);
		}
		return kept;
	}

	private static String owner(String user) {
		return user == null ? "" : user;
	}
}
