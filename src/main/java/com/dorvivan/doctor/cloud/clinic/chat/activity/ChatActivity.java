/*
 * Chat screen built on the chat SDK's local conversation. onCreate reads the chat partner from the
 * extras and looks up the conversation once. onResume and every send then reload the whole message
 * list from that conversation into the adapter. send builds a text message carrying display
 * attributes, which the row binder reads back to show each sender's name and picture. conversation
 * and mAdapter are set in onCreate, before onResume first calls refreshMessages.
 */
package com.dorvivan.doctor.cloud.clinic.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

/**
 * 聊天界面：单聊（chatType 1，对方 userId）或群聊（chatType 2，groupId），列出会话的消息（发送者的名字、头像，
 * 文字或图片，图片点开全屏），打开即标为已读。
 * 发出的每条文字消息都带上消息列表读取的五个属性：senderName、senderHeadImg（当前医生）、
 * receiverName、receiverHeadImg、messageRelation。
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	@ViewInject(R.id.lv_chat_messages)
	private ListView lvMessages;
	@ViewInject(R.id.et_chat_content)
	private EditText etContent;

	private int chatType;
	// 单聊为对方的聊天账号，群聊为群 id
	private String toChatUsername;
	private String receiverName;
	private String receiverHeadImg;
	private String messageRelation;
	private EMConversation conversation;
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A caller that omits chatType gets a single chat. Only the value 2 switches to group
		// mode, which also decides which extra key supplies the id.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
		}
		// 调用方用过三套键名：receiverName/receiverHeadImg、name/img、username/userImg
		receiverName = firstExtra("receiverName", "name", "username");
		receiverHeadImg = firstExtra("receiverHeadImg", "img", "userImg");
		// messageRelation has a single key. When that key is absent it becomes "", and that empty
		// value is still attached to every sent message.
		messageRelation = firstExtra("messageRelation");

		tvTitle.setText(receiverName);
		// The second argument is true only for group chats, matching the GroupChat type that send
		// sets on outgoing messages.
		conversation = EMChatManager.getInstance().getConversation(
				toChatUsername, chatType == CHATTYPE_GROUP);
		// Opening the screen clears the conversation's unread count before any message is listed.
		conversation.resetUnreadMsgCount();

		mAdapter = new MessageAdapter();
		lvMessages.setAdapter(mAdapter);
		// 以结果方式打开本页的调用方（AllianceProfileFragment 的 1000）收到 RESULT_OK
		setResult(RESULT_OK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, and not only in onCreate, picks up messages that arrived while another
		// screen was in front.
		refreshMessages();
	}

	/**
	 * 返回第一个存在的字符串 extra，都没有时返回 ""。
	 */
	private String firstExtra(String... keys) {
		for (String key : keys) {
			String value = getIntent().getStringExtra(key);
			if (value != null) {
				return value;
			}
		}
		return "";
	}

	/**
	 * Replaces the adapter's contents with the conversation's full message list, so each refresh
	 * shows the whole history in the SDK's order. It notifies the adapter, so it must run on the
	 * UI thread, which is why the send callbacks post it.
	 */
	private void refreshMessages() {
		mAdapter.dataSource.clear();
		mAdapter.dataSource.addAll(conversation.getAllMessages());
		mAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btn_chat_send)
	private void send(View view) {
		String content = etContent.getText().toString();
		// Text made only of whitespace is ignored. Text that passes this check is sent as typed,
		// untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		// Fields of the account are read without a null check, so a signed-in account must exist
		// when send runs.
		LoginUser account = PrefController.getAccount();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Only the group case changes the chat type; single chats keep the message's default type.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The receiver is either the partner's user id or the group id, depending on chatType.
		message.setReceipt(toChatUsername);
		message.setAttribute("senderName", account.doctor_name);
		message.setAttribute("senderHeadImg", account.img);
		message.setAttribute("receiverName", receiverName);
		message.setAttribute("receiverHeadImg", receiverHeadImg);
		message.setAttribute("messageRelation", messageRelation);
		// The callbacks are not assumed to run on the UI thread, so success and error both post
		// their work back with runOnUiThread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast("消息发送失败：" + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.i("info", "send progress==>" + progress + " " + status);
			}
		});
		// The box is cleared and the list reloaded right away, before the callback answers, so the
		// new message appears at once. A successful send reloads the list a second time.
		etContent.setText("");
		refreshMessages();
	}

	/**
	 * Row binder for one EMMessage. Rows are recycled, so each bind sets the visibility of both
	 * the text view and the picture view.
	 */
	private class MessageAdapter extends CommonListAdapter<EMMessage> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						R.layout.activity_chat_item, parent, false);
				vh = new ViewHolder();
				vh.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_chat_item_avatar);
				vh.tvSender = (TextView) convertView
						.findViewById(R.id.tv_chat_item_sender);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chat_item_content);
				vh.ivPicture = (ImageView) convertView
						.findViewById(R.id.iv_chat_item_picture);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			EMMessage message = dataSource.get(position);
			// Falls back to the sender's raw chat account when the message carries no senderName
			// attribute.
			vh.tvSender.setText(message.getStringAttribute("senderName",
					message.getFrom()));
			String headImg = message.getStringAttribute("senderHeadImg", "");
			// An empty or missing senderHeadImg shows the built-in face instead of requesting an
			// image with no name.
			if (headImg.length() == 0) {
				vh.ivAvatar.setImageResource(R.drawable.default_face);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://img.clinic-images.example/v1/tfs/" + headImg, vh.ivAvatar);
			}
			// Only TXT messages are shown as text; every other type goes to the picture branch.
			if (message.getType() == EMMessage.Type.TXT) {
				vh.tvContent.setVisibility(View.VISIBLE);
				vh.ivPicture.setVisibility(View.GONE);
				vh.tvContent.setText(((TextMessageBody) message.getBody())
						.getMessage());
			} else {
				// 图片消息：缩略显示，点开全屏
				final String remotePath = ((ImageMessageBody) message.getBody()).getRemoteUrl();
				vh.tvContent.setVisibility(View.GONE);
				vh.ivPicture.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(remotePath, vh.ivPicture);
				// remotePath is captured on each bind, so tapping a recycled row opens the picture
				// of the message that row now shows.
				vh.ivPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ChatActivity.this, ShowBigImage.class)
								.putExtra("remotepath", remotePath));
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivAvatar;
			TextView tvSender;
			TextView tvContent;
			ImageView ivPicture;
		}
	}
}
