/*
 * Lists the chat conversations whose latest message carries a messageRelation attribute of "4",
 * newest first, and opens ChatActivity for the one tapped. Each onStart reloads them from the
 * EaseMob chat manager through loadConversationsWithRecentChat, which filters and sorts. It then
 * copies the result into dataList, the list MyAdapter reads. Each row takes the other party's name
 * and avatar from attributes of the last message, chosen by matching names against the logged-in
 * doctor. A checkbox mirrors the contactMe flag of Utils.promptModel and passes each change on
 * through Utils.setUserSetting.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorModel;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 陌生盟医消息界面
 *
 */
public class UnknowAllianceFragment extends BaseFragment {

	@ViewInject(R.id.chat_list_view_alliance)
	private ListView listView;
	@ViewInject(R.id.agree_alliance_message)
	private CheckBox cbFindMe;
	@ViewInject(R.id.null_patientfriend)
	private TextView null_patientfriend;
	private MyAdapter myAdapter;
	/**
	 * Untyped, but only ever filled with EMConversation objects in onStart; getView casts each
	 * item back.
	 */
	private List dataList = new ArrayList();
	/**
	 * Replaced in each onStart by a freshly built list; dataList receives its entries and is not
	 * the same list object.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private DoctorModel mDoctorModel;
	private String headImg;
	private String userName;
	/**
	 * Filled only by downImg, keyed by the userName field, with the full image URL as the value.
	 */
	private Map headImgMap=new HashMap();
	private FragmentController fController;
	public static UnknowPatientFragment newInstance() {
		UnknowPatientFragment fragment = new UnknowPatientFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.unknow_alliance_msg);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(getString(R.string.strange_alliance_message));
		tvActionBarLeft.setVisibility(View.VISIBLE);
		// The checkbox starts from the stored flag; agreeFindMe writes later changes back.
		cbFindMe.setChecked(Utils.promptModel.isContactMe());
		// The adapter starts with an empty dataList; rows appear once onStart fills it.
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	/**
	 * 陌生医盟是否可以找 我
	 */
	@OnCompoundButtonCheckedChange(R.id.agree_alliance_message)
	public void agreeFindMe(CompoundButton buttonView, boolean isChecked) {
		// The flag is updated in memory first, then Utils.setUserSetting is called with the
		// activity.
		Utils.promptModel.setContactMe(isChecked);
		Utils.setUserSetting(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every start, so the list reflects conversations that gained or lost a
		// matching last message since the fragment was last shown.
		conversationList = loadConversationsWithRecentChat();
		dataList.clear();
		dataList.addAll(conversationList);
		// The empty-state text is toggled both ways, so it hides again once a matching
		// conversation exists.
		if (dataList.isEmpty() || dataList.size() == 0) {
			null_patientfriend.setVisibility(View.VISIBLE);
		} else {
			null_patientfriend.setVisibility(View.GONE);
		}
		myAdapter.notifyDataSetChanged();
	}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Row views are inflated once and their children cached in a ViewHolder on the tag;
			// recycled rows reuse them.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.msg_list_item, parent, false);
				vh = new ViewHolder();
				vh.myMsgView = (LinearLayout) convertView
						.findViewById(R.id.myMsgView);
				vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.name);
				vh.tvMyMsgContent = (TextView) convertView.findViewById(R.id.replay_content);
				vh.tvMyMsgTime = (TextView) convertView.findViewById(R.id.replay_time);

				vh.sysMsgView = (LinearLayout) convertView
						.findViewById(R.id.sysMsgView);
				vh.tvSysMsgContent = (TextView) convertView
						.findViewById(R.id.sys_msg_content);
				vh.tvSysMsgTime = (TextView) convertView.findViewById(R.id.sys_msg_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// loadConversationsWithRecentChat skips conversations without messages, so each item
			// here is expected to have a last message.
			final EMConversation eMConversation = (EMConversation) getItem(position);
			final String userName=eMConversation.getUserName();
			String result = "";
			EMMessage emMsg = eMConversation.getLastMessage();
			String lastMessage = emMsg.toString();
			StringBuffer sb = new StringBuffer(lastMessage);
			String mark = "txt:";
			// Keeps the text after the last "txt:" in the message's string form, drops the final
			// character and removes double quotes. For example, a string ending txt:"hi" gives hi.
			// If "txt:" is absent (an image or voice), no text is shown.
			result = sb.lastIndexOf(mark) < 0 ? "" : sb
					.substring(sb.lastIndexOf(mark) + mark.length(),
							sb.length() - 1).replace("\"", "");
			vh.tvMyMsgContent.setText(result);
			String messageRelation = "";
			String senderHeadImg = "";
			String senderName = "";
			String receiverHeadImg = "";
			String receiverName = "";
			String rImg = "";
			String rName = "";
			// A recycled row shows no earlier conversation's name or avatar when none is set below.
			vh.tvName.setText("");
			ImageLoader.getInstance().displayImage(null, vh.ivAvatar);
			// Each attribute defaults to an empty string. If any read throws EaseMobException, the
			// catch skips the rest of the block, so later attributes stay empty and the row keeps
			// the blank name and avatar set above.
			try {
				if (emMsg.getStringAttribute("senderHeadImg") == null) {
					senderHeadImg = "";
				} else {
					senderHeadImg = emMsg.getStringAttribute("senderHeadImg");
				}
				if (emMsg.getStringAttribute("senderName") == null) {
					senderName = "";
				} else {
					senderName = emMsg.getStringAttribute("senderName");
				}
				if (emMsg.getStringAttribute("receiverHeadImg") == null) {
					receiverHeadImg = "";
				} else {
					receiverHeadImg = emMsg.getStringAttribute("receiverHeadImg");
				}
				if (emMsg.getStringAttribute("receiverName") == null) {
					receiverName = "";
				} else {
					receiverName = emMsg.getStringAttribute("receiverName");
				}
				if (emMsg.getStringAttribute("messageRelation") == null) {
					messageRelation = "";
				} else {
					messageRelation = emMsg
							.getStringAttribute("messageRelation");
				}
				// The other party is chosen by comparing display names with the logged-in doctor's
				// name, not ids. If neither name matches, rName and rImg stay empty and this row's
				// name and avatar stay blank.
				if (senderName.equals(PrefController.getAccount().doctor_name)) {
					// The logged-in doctor sent the last message, so the receiver is shown, and
					// the image host prefix is joined to the stored image name for display.
					vh.tvName.setText(receiverName);
					ImageLoader.getInstance().displayImage(
							"http://img.example/v1/tfs/" + receiverHeadImg, vh.ivAvatar);

					// rImg and rName keep the bare image name and the display name for the click
					// handler below.
					rImg = receiverHeadImg;
					rName = receiverName;
				} else {
					if (receiverName.equals(PrefController.getAccount().doctor_name)) {
						vh.tvName.setText(senderName);
						ImageLoader.getInstance().displayImage(
								"http://img.example/v1/tfs/" + senderHeadImg,
								vh.ivAvatar);
						rImg = senderHeadImg;
						rName = senderName;
					}
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			// Final copies are needed because the anonymous listener can only capture final
			// values; each click uses the values from this row's most recent bind.
			final String receiverImg = rImg;
			final String chatReceiverName = rName;
			final String meRelation = messageRelation;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// Both img and receiverHeadImg carry the bare image name without the host
					// prefix, and userId is the conversation's user name from the chat manager.
					intent.putExtra("img", receiverImg);
					intent.putExtra("receiverHeadImg", receiverImg);
					intent.putExtra("receiverName", chatReceiverName);
					intent.putExtra("userId", userName);
					intent.putExtra("messageRelation", meRelation);
					startActivity(intent);
				}
			});
			return convertView;
		}
		// 需要的控件
		class ViewHolder {
			/**
			 * Only ivAvatar, tvName and tvMyMsgContent are filled in getView; the other views are
			 * looked up but left as inflated.
			 */
			LinearLayout myMsgView;
			ImageView ivAvatar;
			TextView tvName;
			TextView tvMyMsgContent;
			TextView tvMyMsgTime;
			LinearLayout sysMsgView;
			TextView tvSysMsgContent;
			TextView tvSysMsgTime;
		}
	}
	// 获取头像
	private void downImg(String id,String type) {
		// Posts id and type. On errcode "0" it builds a full URL from each data entry's img; each
		// entry overwrites headImg and the same headImgMap key, so the last entry wins. The
		// server's msg is toasted on both outcomes.
		RequestParams params = new RequestParams();
		params.put("cmd", "0241");
		params.put("id",id);
		params.put("type",type);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// The loading dialog is closed on failure as well as on success.
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				// A null or empty reply returns after the dialog is closed, without a toast.
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					String errcode = response.getString("errcode");
					if (!errcode.equals("0")) {
						ToastUtil.showToast(response.getString("msg"));
					} else {
						ToastUtil.showToast(response.getString("msg"));
						JSONArray data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject dataInfo = data.getJSONObject(i);
							headImg = "http://img.example/v1/tfs/"
									+ dataInfo.getString("img").toString();
							headImgMap.put(userName,headImg);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 陌生盟医消息
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// Reads every conversation the chat manager holds and keeps those with messages whose last
		// message has messageRelation "4". It returns them newest first.
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		/**
		 * lastMsgTime will change if there is new message during sorting so use
		 * synchronized
		 */
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				try {
					// A conversation without messages (a chat opened and left) has no last message.
					if (conversation.getAllMessages().size() == 0) continue;
					Log.i("info", "conversation=陌生医萌=>"
							+ conversation.getLastMessage()
							.getStringAttribute("messageRelation"));
					// If reading the attribute throws EaseMobException, the catch skips only that
					// conversation and the loop goes on.
					if (conversation.getLastMessage()
							.getStringAttribute("messageRelation")
							.equals("4")) {
						if (conversation.getAllMessages().size() != 0) {

							// The last message's time is captured now as the sort key, so the
							// order reflects the moment of loading even if a new message arrives
							// later.
							sortList.add(new Pair<Long, EMConversation>(
									conversation.getLastMessage().getMsgTime(),
									conversation));
						}
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
		// If sorting throws, the error is logged and the conversations stay in the hash table's
		// iteration order.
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
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		// Descending by time: for keys 100 and 200, con2 > con1 returns 1, placing 200 first.
		// Equal times return 0, and Collections.sort is stable, so ties keep their collected
		// order.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}
}
