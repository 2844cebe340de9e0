/*
 * Shows the doctor's message list: four fixed entry rows that open other message screens, then
 * chat conversations from the EaseMob client sorted newest first, or a single "no messages"
 * placeholder when there are none. onStart and onLoadFinish rebuild dataList from fixedRows plus
 * loadConversationsWithRecentChat, and then isShowLoadMore adds the placeholder and sets the
 * footer before the adapter is notified. MyAdapter renders dataList by index. Fixed rows route
 * their own clicks to fragments through fController, while conversation rows are opened by the
 * list's item click listener, which starts ChatActivity. A long press can delete a conversation
 * from the chat store, the invite-message table and dataList.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.chat.db.InviteMessgeDao;
import com.dorvivan.doctor.cloud.clinic.model.DoctorModel;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class MessageFragment extends BaseFragment implements XListView.IXListViewListener {
	@ViewInject(R.id.xListView)
	private XListView mListView;
	private DoctorModel mDoctorModel;
	private MyAdapter mAdapter;
	/**
	 * Created in onCreateView and used by the fixed rows' click handlers to swap in the screen
	 * each row opens.
	 */
	public FragmentController fController;
	private int isMyMsg;

	/**
	 * Backs the adapter: indices 0 to 3 hold the fixedRows maps, followed by EMConversation
	 * objects, or by one null placeholder when there are no conversations; code that casts an
	 * entry checks its index and nullness first.
	 */
	private List<Object> dataList;
	/**
	 * List position of the last long-pressed row, saved by onCreateContextMenu for
	 * onContextItemSelected, which applies the same position - 1 offset as the item click
	 * listener.
	 */
	private int itemPositon;
	/**
	 * Label and icon maps for the four entry rows, each with type, userName and an img drawable
	 * id; their order decides which screen each position opens in getView.
	 */
	private List<Map> fixedRows = new ArrayList<Map>();
	// 未知病人
	public static final int UNKNOW_PATIENT = 0;
	// 未知联盟
	public static final int UNKNOW_ALLIANCE = 1;
	// 讨论组
	public static final int TALK_GROUP = 2;
	private boolean isLoading;

	/*
	 * 获得会话列表
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_message);
		fController = new FragmentController(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvTitle.setText(R.string.title_message);
		tvActionBarLeft.setVisibility(View.INVISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarLeft.setEnabled(false);
		tvActionBarRight.setText(R.string.kong);
		tvActionBarRight.setVisibility(View.VISIBLE);
		dataList = new ArrayList<Object>();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Load-more stays enabled so onLoadMore can run, while pull-to-refresh is off;
		// isShowLoadMore later turns load-more off when only the fixed rows exist.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setXListViewListener(this);
		// Long-pressing a row builds the delete menu in onCreateContextMenu.
		registerForContextMenu(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of dataList indices, so position > 4 means index 4
				// or more, past the fixed rows, which handle their own clicks in getView; the null
				// check skips the placeholder. For example, position 5 opens dataList.get(4), the
				// newest conversation.
				if (position > 4 && dataList.get(position - 1) != null) {
					String imgTfs = "";
					String name = "";
					EMConversation eMConversation = (EMConversation) dataList.get(position - 1);
					String messageRelation = "";
					// Display name and avatar come from custom attributes on the conversation's
					// last message, read with empty strings as defaults.
					EMMessage emMsg = eMConversation.getLastMessage();
					String receiverHeadImg = "";
					String senderHeadImg = "";
					String receiverName = "";
					String senderName = "";
					String userName = eMConversation.getUserName();
					try {
						senderHeadImg = (emMsg.getStringAttribute("senderHeadImg") == null ? ""
								: emMsg.getStringAttribute("senderHeadImg"));
						senderName = (emMsg.getStringAttribute("senderName") == null ? ""
								: emMsg.getStringAttribute("senderName"));
						receiverHeadImg = (emMsg.getStringAttribute("receiverHeadImg") == null ? ""
								: emMsg.getStringAttribute("receiverHeadImg"));
						receiverName = (emMsg.getStringAttribute("receiverName") == null ? ""
								: emMsg.getStringAttribute("receiverName"));
						messageRelation = (emMsg.getStringAttribute("messageRelation") == null ? ""
								: emMsg.getStringAttribute("messageRelation"));
						// Group messages use the receiver name; otherwise the other party is
						// whichever of sender and receiver is not the signed-in doctor's name. If
						// neither name matches, name and image stay empty.
						if (messageRelation.equals("CHATTYPE_GROUP")) {
							name = receiverName;
						} else if (senderName.equals(PrefController.getAccount().doctor_name)) {
							imgTfs = receiverHeadImg;
							name = receiverName;
						} else if (receiverName.equals(PrefController.getAccount().doctor_name)) {
							imgTfs = senderHeadImg;
							name = senderName;
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}

					String toChatUsername = userName;
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// The chosen avatar is passed under both img and receiverHeadImg.
					intent.putExtra("img", imgTfs);
					intent.putExtra("receiverHeadImg", imgTfs);
					intent.putExtra("receiverName", name);
					// Group conversations pass their id as groupId with chatType TALK_GROUP;
					// single chats pass the user id as userId and no chatType.
					if (eMConversation.isGroup()) {
						// it is group chat
						intent.putExtra("chatType", TALK_GROUP);
						intent.putExtra("groupId", toChatUsername);
						Log.i("info", "groupId==>" + toChatUsername);
					} else {
						// it is single chat
						intent.putExtra("userId", toChatUsername);
						Log.i("info", "userId==>" + toChatUsername);
					}
					intent.putExtra("messageRelation", messageRelation);
					startActivity(intent);
				}
			};
		});
	}

	/**
	 * Rebuilds dataList on every start, the same way onLoadFinish does, so the list reflects the
	 * chat store each time the fragment becomes visible.
	 */
	public void onStart() {
		super.onStart();
		Map sysMsgRow = new HashMap<String, String>();
		sysMsgRow.put("type", "1");
		sysMsgRow.put("userName", "系统消息");
		// img holds the drawable resource id as an Integer; getView turns it back into an id with
		// toString and Integer.parseInt.
		sysMsgRow.put("img", R.drawable.sys_nmsg);
		Map allianceRow = new HashMap<String, String>();
		allianceRow.put("type", "1");
		allianceRow.put("userName", "陌生医盟消息");
		allianceRow.put("img", R.drawable.liance_nmsg);
		Map patientRow = new HashMap<String, String>();
		patientRow.put("type", "1");
		patientRow.put("userName", "陌生患者咨询");
		patientRow.put("img", R.drawable.patient_nmsg);
		Map talkRow = new HashMap<String, String>();
		talkRow.put("type", "1");
		talkRow.put("userName", "讨论组");
		talkRow.put("img", R.drawable.discussion_nmsg);
		// fixedRows is a field, so the four rows are added only on the first start and reused after.
		if (fixedRows == null || fixedRows.size() < 4) {
			fixedRows.clear();
			fixedRows.add(sysMsgRow);
			fixedRows.add(allianceRow);
			fixedRows.add(patientRow);
			fixedRows.add(talkRow);
		}
		conversationList = loadConversationsWithRecentChat();
		// Clearing first keeps the fixed rows from piling up across starts; isShowLoadMore must
		// run after the rebuild because it checks the final size.
		dataList.clear();
		dataList.addAll(fixedRows);
		dataList.addAll(conversationList);
		isShowLoadMore();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		switch (v.getId()) {
		case R.id.xListView:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position carries the same one-row offset as onItemClick's position, so it is
			// stored unchanged and adjusted where it is used.
			itemPositon = info.position;
			getActivity().getMenuInflater().inflate(R.menu.fragment_delmessagemenu, menu);
			break;

		default:
			break;
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.fragmentMessage_delMessage:
			// 只有会话条目可以删除
			if (itemPositon > 4 && dataList.get(itemPositon - 1) != null) {
				EMConversation eMConversation = (EMConversation) dataList.get(itemPositon - 1);
				// 删除此会话
				EMChatManager.getInstance().deleteConversation(eMConversation.getUserName(), eMConversation.isGroup(), false);
				// The conversation's invite messages are also removed from the local table, keyed
				// by the same user name.
				InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
				inviteMessgeDao.deleteMessage(eMConversation.getUserName());
				// dataList is edited in place rather than reloaded; deleting the only conversation
				// leaves four entries, so isShowLoadMore then appends the placeholder.
				dataList.remove(itemPositon - 1);
				isShowLoadMore();
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 获取所有会话
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();

		// Pairs each kept conversation with its last message time, so the comparator compares
		// stored times and does not read messages again.
		final List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// 按照最后一条消息的时间排序
		synchronized (conversations) {
			// Iteration holds the Hashtable's own monitor, which its synchronized methods also
			// use, so other threads cannot change it mid-loop.
			for (EMConversation conversation : conversations.values()) {
				// Empty conversations are left out because they have no last message to show or
				// sort by.
				if (conversation.getAllMessages().size() != 0) {
					try {
						EMMessage emMsg = conversation.getLastMessage();
						String receiverName = (emMsg.getStringAttribute("receiverName") == null ? "" : emMsg.getStringAttribute("receiverName"));
						String senderName = (emMsg.getStringAttribute("senderName") == null ? "" : emMsg.getStringAttribute("senderName"));
						// A last message with neither name attribute, or one whose attributes
						// cannot be read, drops the whole conversation from the list.
						if (receiverName.equals("") && senderName.equals("")) {
							continue;
						} else {
							sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		// A sort failure is only logged, leaving the pairs in table order.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
		// Orders newest first: with times 100 and 200, compare(100, 200) returns 1, so the 200
		// pair comes before the 100 pair; equal times keep their relative order because
		// Collections.sort is stable.
		Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
			@Override
			public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

				// The times are Long objects, so equality uses equals; == would compare
				// references.
				if (con1.first.equals(con2.first)) {
					return 0;
				} else if (con2.first > con1.first) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	@Override
	public void onRefresh() {
		isLoading = true;
		onLoadFinish();
	}

	/**
	 * Rebuilds dataList like onStart, then ends any refresh or load-more animation and hides the
	 * footer.
	 */
	private void onLoadFinish() {
		conversationList = loadConversationsWithRecentChat();
		dataList.clear();
		dataList.addAll(fixedRows);
		dataList.addAll(conversationList);
		isShowLoadMore();
		mAdapter.notifyDataSetChanged();
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
	}

	@Override
	public void onLoadMore() {
		isLoading = true;
		// Only a count divisible by 20 keeps load-more going. For example, four fixed rows and
		// three conversations give 7, and 7 % 20 is 7, so loading stops and the footer hides. A
		// count of 20 re-enables load-more without adding rows.
		int totalCount = dataList.size();
		if (totalCount % 20 != 0) {
			mListView.stopLoadMore();
			mListView.showFooterView(false);
			return;
		}
		mListView.setPullLoadEnable(true);

	}

	/**
	 * Called after each change to dataList's size. Exactly four entries means no conversations, so
	 * the null placeholder goes to index 4 and load-more is turned off. Calling it again without a
	 * rebuild sees five entries and adds nothing.
	 */
	public void isShowLoadMore() {
		if (dataList.size() == 4) {
			dataList.add(null);
			mListView.showFooterView(false);
			mListView.setPullLoadEnable(false);
		} else {
			mListView.showFooterView(true);
			mListView.setPullLoadEnable(true);
		}
	}

	/**
	 * Binds dataList by index: positions 0 to 3 are fixed rows, a null at index 4 in a five-entry
	 * list is the placeholder, and anything else is a conversation.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// The placeholder strips its row's label and icon, so its view is reused only for a
		// placeholder.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The placeholder gets view type 1. Fixed rows and conversations share type 0 and
			// switch the visibility of their two sections on each bind.
			return getItem(position) == null ? 1 : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Each inflated row keeps its child lookups in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.msg_list_item, parent, false);
				vh = new ViewHolder();
				vh.myMsgView = (LinearLayout) convertView.findViewById(R.id.myMsgView);
				vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.name);
				vh.tvMyMsgContent = (TextView) convertView.findViewById(R.id.replay_content);
				vh.divider = convertView.findViewById(R.id.sys_msg_divider);
				vh.UnknowView = (LinearLayout) convertView.findViewById(R.id.unknow_View);
				vh.tvUnknowMsg = (TextView) convertView.findViewById(R.id.unknow_message);
				vh.ivUnknowImg = (ImageView) convertView.findViewById(R.id.unknow_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Positions here are dataList indices, without the one-row offset seen in the click
			// and menu callbacks.
			if (position < 4) {// 系统信息消息
				vh.UnknowView.setVisibility(View.VISIBLE);
				vh.myMsgView.setVisibility(View.GONE);// 隐藏被复用的item中多余的view

				Map map = (Map) getItem(position);
				// Label and icon come from the map's userName and img entries; the loop repeats
				// the same two calls once per map entry.
				for (int i = 0; i < map.size(); i++) {
					vh.tvUnknowMsg.setText(map.get("userName").toString());
					vh.ivUnknowImg.setImageResource(Integer.parseInt((map.get("img").toString())));
				}
				// Fixed rows take their clicks here, which is why onItemClick ignores them; the
				// captured position picks the fragment that fController swaps in.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 开启系统信息列表页面
						if (position == 0) {
							fController.replaceFragment(new SysMsgFragment());
							// 开启 未知联盟（陌生联盟）信息 列表页面
						} else if (position == 1) {
							fController.replaceFragment(new UnknowAllianceFragment());
							// 开启未知患者（陌生患者）页面
						} else if (position == 2) {
							fController.replaceFragment(new UnknowPatientFragment());
						} else if (position == 3)
							fController.replaceFragment(new TalkFragment());
					}
				});
				return convertView;
			}
			// Reached only when index 4 is the sole non-fixed entry and is null, meaning there are
			// no conversations.
			if (getCount() == 5 && dataList.get(4) == null) {
				vh.myMsgView.setVisibility(View.GONE);// 隐藏用户信息消息item
				vh.UnknowView.setVisibility(View.VISIBLE);
				vh.UnknowView.setClickable(false);// 设置该item不能被点击
				// The row's children are replaced by one centred message, which is why this view
				// is kept to its own view type.
				vh.UnknowView.removeAllViews();
				TextView tv = new TextView(mContext);
				vh.UnknowView.setGravity(Gravity.CENTER);
				vh.UnknowView.setBackgroundColor(Color.parseColor("#F4F4F4"));
				tv.setText("您当前无任何消息");
				tv.setPadding(0, 50, 0, 0);
				tv.setTextColor(Color.parseColor("#000000"));
				vh.UnknowView.addView(tv);
				vh.divider.setVisibility(View.GONE);// 系统信息和用户信息的分隔线
				// An empty listener consumes taps, so tapping the placeholder does nothing.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
			} else {
				// Rows are recycled, so both sections' visibility is set on every bind, and a fixed
				// row's or the placeholder's click listener is dropped so the tap reaches onItemClick.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
				vh.UnknowView.setVisibility(View.GONE);// 隐藏系统消息item
				vh.myMsgView.setVisibility(View.VISIBLE);// 显示普通的用户消息

				EMConversation eMConversation = (EMConversation) getItem(position);
				eMConversation.getUserName();
				EMMessage emMsg = eMConversation.getLastMessage();
				// The last message's string form is parsed below for the preview text.
				String msg = emMsg.toString();
				Log.i("info", "emMsg===>" + emMsg.getType());
				// ->senderName 发送者名称
				// ->senderHeadImg 发送者头像
				// ->receiverName 接收者名称
				// ->receiverHeadImg 接收者头像
				// ->messageRelation
				String receiverHeadImg = "";
				String senderHeadImg = "";
				String receiverName = "";
				String senderName = "";
				String messageRelation = "";
				// A recycled row shows no earlier conversation's name or avatar when none is set below.
				vh.tvName.setText("");
				ImageLoader.getInstance().displayImage(null, vh.ivAvatar);
				try {
					senderHeadImg = (emMsg.getStringAttribute("senderHeadImg") == null ? ""
							: emMsg.getStringAttribute("senderHeadImg"));
					senderName = (emMsg.getStringAttribute("senderName") == null ? ""
							: emMsg.getStringAttribute("senderName"));
					receiverHeadImg = (emMsg.getStringAttribute("receiverHeadImg") == null ? ""
							: emMsg.getStringAttribute("receiverHeadImg"));
					receiverName = (emMsg.getStringAttribute("receiverName") == null ? ""
							: emMsg.getStringAttribute("receiverName"));
					messageRelation = (emMsg.getStringAttribute("messageRelation") == null ? ""
							: emMsg.getStringAttribute("messageRelation"));
					// Same rules as onItemClick: the group icon for groups, otherwise the other
					// party's name and an avatar loaded from the image service path plus the
					// stored head image name.
					if (messageRelation.equals("CHATTYPE_GROUP")) {
						vh.tvName.setText(receiverName);
						vh.ivAvatar.setImageResource(R.drawable.groups_icon);
					} else if (senderName.equals(PrefController.getAccount().doctor_name)) {
						vh.tvName.setText(receiverName);
						ImageLoader.getInstance().displayImage("http://img.clinic-images.example/v1/tfs/" + receiverHeadImg, vh.ivAvatar);
					} else if (receiverName.equals(PrefController.getAccount().doctor_name)) {
						vh.tvName.setText(senderName);
						ImageLoader.getInstance().displayImage("http://img.clinic-images.example/v1/tfs/" + senderHeadImg, vh.ivAvatar);
					}
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}

				StringBuffer sb = new StringBuffer(msg);

				Log.i("info", "sb===>" + sb);
				// Text previews are cut from the string form: everything after the last "txt:"
				// except the final character, with double quotes removed. For a string ending
				// txt:"hi"X, the cut gives "hi", and removing the quotes leaves hi.
				if (sb.toString().contains("body:txt:")) {
					String str = "txt:";
					int start = sb.lastIndexOf(str) + str.length();
					String result = sb.substring(start, sb.length() - 1).replace("\"", "");
					vh.tvMyMsgContent.setText(result);
				} else if (sb.toString().contains("body:voice:")) {
					vh.tvMyMsgContent.setText("[语音]");
				} else if (sb.toString().contains("body:image:")) {
					vh.tvMyMsgContent.setText("[图片]");
				}
			}
			return convertView;
		}

		/**
		 * Holds the row's child views, found once at inflation; only the fields assigned in
		 * getView are used when binding.
		 */
		class ViewHolder {
			public TextView tvSysMsgTime;
			public TextView tvMyMsgTime;
			public ImageView ivAvatar;
			public TextView tvName;
			public TextView tvSysMsgContent;
			public TextView tvMyMsgContent;
			public LinearLayout myMsgView;
			public LinearLayout UnknowView;
			public View divider;
			public TextView tvUnknowMsg;
			public ImageView ivUnknowImg;
		}
	}
}
