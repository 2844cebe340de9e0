/*
 * Builds one list page of chat conversations. The constructor inflates the layout and attaches a
 * private adapter to its ListView. initData fills the shared mConversations list that the adapter
 * reads: it walks every conversation the chat manager holds, keeps those whose last message passes
 * the subclass's isPageConversation, and orders them by that message's time. Each row shows the
 * other party's name and avatar, taken from attributes on the last message, and a tap opens
 * ChatActivity with that party's details. Until initData runs the list stays empty and the
 * empty-text view keeps the visibility its layout gives it.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * A page of MessageFragment2: the chat service's conversations of one kind, newest first, each
 * opening its chat. Which conversations belong to the page is up to the subclass.
 */
public abstract class BasePage {

	protected FragmentActivity mActivity;

	/** True once initData has filled the page. */
	public boolean isLoadSuccess;

	private View mContentView;
	private TextView mEmptyTv;
	/**
	 * Shared by initData, which rebuilds it, and the adapter, which reads it by position. It is
	 * cleared and refilled in place, so the adapter always holds the same list object.
	 */
	private List<EMConversation> mConversations = new ArrayList<EMConversation>();
	private PageAdapter mAdapter;

	public BasePage(FragmentActivity activity) {
		mActivity = activity;
		// Inflated without a parent, so the caller must add getContentView() to its own container.
		mContentView = LayoutInflater.from(activity).inflate(R.layout.base_page, null);
		mEmptyTv = (TextView) mContentView.findViewById(R.id.tvPageEmpty);
		ListView listView = (ListView) mContentView.findViewById(R.id.lvPage);
		mAdapter = new PageAdapter();
		listView.setAdapter(mAdapter);
	}

	/**
	 * Whether a conversation whose last message has these names and this messageRelation belongs
	 * to the page.
	 */
	protected abstract boolean isPageConversation(String senderName, String receiverName, String messageRelation);

	/** Reads the conversations from the chat service. */
	public void initData() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// The table is locked while its values are iterated, so other synchronized access to it
		// waits until the loop ends. Only the filtering runs inside the lock; sorting happens
		// after.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no messages are skipped, so every conversation kept at load
				// time has a last message.
				EMMessage lastMsg = conversation.getLastMessage();
				// A missing attribute reads as an empty string, so subclasses compare against ""
				// and never receive null here.
				if (lastMsg != null && isPageConversation(lastMsg.getStringAttribute("senderName", ""),
						lastMsg.getStringAttribute("receiverName", ""),
						lastMsg.getStringAttribute("messageRelation", ""))) {
					sortList.add(new Pair<Long, EMConversation>(lastMsg.getMsgTime(), conversation));
				}
			}
		}
		// 按最后一条消息的时间排序, newest first
		Collections.sort(sortList, new Comparator<Pair<Long, EMConversation>>() {
			@Override
			public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {
				// The arguments are swapped to get descending order. With times 200 and 100,
				// 100.compareTo(200) is negative, so the 200 message sorts first.
				return con2.first.compareTo(con1.first);
			}
		});
		mConversations.clear();
		for (Pair<Long, EMConversation> item : sortList) {
			mConversations.add(item.second);
		}
		// The empty-text view shows only when no conversation passed the filter.
		mEmptyTv.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
		isLoadSuccess = true;
	}

	public View getContentView() {
		return mContentView;
	}

	private class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled. A view is inflated and its ViewHolder stored as the tag only when
			// convertView is null; otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_base_page, parent, false);
				vh = new ViewHolder();
				vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivPageAvatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tvPageName);
				vh.tvContent = (TextView) convertView.findViewById(R.id.tvPageContent);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final EMConversation conversation = mConversations.get(position);
			EMMessage lastMsg = conversation.getLastMessage();
			// Any body that is not text, not only an image, is shown as the same fixed
			// placeholder.
			if (lastMsg.getBody() instanceof TextMessageBody) {
				vh.tvContent.setText(((TextMessageBody) lastMsg.getBody()).getMessage());
			} else {
				vh.tvContent.setText("[图片]");
			}
			// The other party is the side whose name is not the logged-in doctor's.
			String senderName = lastMsg.getStringAttribute("senderName", "");
			final String messageRelation = lastMsg.getStringAttribute("messageRelation", "");
			final String name;
			final String img;
			// If the logged-in doctor sent the last message, the receiver attributes describe the
			// other party. Example: senderName "A" equals doctor_name "A", so the name and avatar
			// come from receiverName and receiverHeadImg.
			if (senderName.equals(PrefController.getAccount().doctor_name)) {
				name = lastMsg.getStringAttribute("receiverName", "");
				img = lastMsg.getStringAttribute("receiverHeadImg", "");
			} else {
				name = senderName;
				img = lastMsg.getStringAttribute("senderHeadImg", "");
			}
			vh.tvName.setText(name);
			// The avatar attribute is appended to a fixed image base address, so an empty
			// attribute yields just the base address.
			ImageLoader.getInstance().displayImage("http://img.clinic-images.example/v1/tfs/" + img, vh.ivAvatar);
			// A fresh listener is set on every bind, so a recycled row opens the conversation now
			// at its position, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ChatActivity.class);
					intent.putExtra("img", img);
					intent.putExtra("receiverHeadImg", img);
					intent.putExtra("receiverName", name);
					// The conversation's user name is passed as userId.
					intent.putExtra("userId", conversation.getUserName());
					intent.putExtra("messageRelation", messageRelation);
					mActivity.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView ivAvatar;
			TextView tvName;
			TextView tvContent;
		}
	}
}
