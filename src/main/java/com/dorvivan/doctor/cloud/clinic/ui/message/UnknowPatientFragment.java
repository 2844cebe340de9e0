/*
 * Shows the logged-in doctor's chats with patients whose latest message is marked as a stranger
 * consultation, lets the doctor toggle two stranger-related settings, and opens a chat when a row
 * is tapped. Each time the fragment starts, loadConversationsWithRecentChat reads every chat-SDK
 * conversation and keeps those whose last message has messageRelation "2". It sorts them newest
 * first and copies them into dataList, which MyAdapter reads directly. The two checkboxes write
 * straight into the shared Utils.promptModel and then call Utils.setUserSetting.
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

public class UnknowPatientFragment extends BaseFragment {
    private FragmentController fController;

    @ViewInject(R.id.chat_list_view)
    private ListView listView;// 聊天列表

    @ViewInject(R.id.agree_stranger_find_me)
    private CheckBox cbFindMe;

    @ViewInject(R.id.agree_stranger_consult)
    private CheckBox cbConsult;

    /**
     * Empty-state text; onStart shows it when no conversation qualified and hides it otherwise.
     */
    @ViewInject(R.id.null_patientconsult)
    private TextView null_patientconsult;

    private String headImg;

    private String userName;

    /**
     * Written only by downImg, which maps the userName field to the last image URL a response
     * held.
     */
    private Map headImgMap=new HashMap();

    private DoctorModel mDoctorModel;

    public static UnknowPatientFragment newInstance() {
        UnknowPatientFragment fragment = new UnknowPatientFragment();
        return fragment;
    }

    /**
     * Backing list of MyAdapter, holding EMConversation objects that getView casts back; onStart
     * clears and refills it in place.
     */
    private List dataList = new ArrayList();

    private MyAdapter myAdapter;

    /**
     * Result of the latest load, kept only as the source copied into dataList.
     */
    private List<EMConversation> conversationList = new ArrayList<EMConversation>();// 聊天集合列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createContentView(R.layout.actionbar, R.layout.unknow_patient_msg);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(getString(R.string.strange_patient_consult));
        // The checkboxes start from the values held in Utils.promptModel, so they show the
        // settings as last stored there.
        cbFindMe.setChecked(Utils.promptModel.isFindMe());
        cbConsult.setChecked(Utils.promptModel.isPatiendTalk());
        // The adapter is attached while dataList is still empty; rows appear once onStart, which
        // runs after this, loads the conversations.
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
    }

    @OnCompoundButtonCheckedChange(R.id.agree_stranger_find_me)
    public void agreeFindMe(CompoundButton buttonView, boolean isChecked){
        // The new value goes into the shared promptModel first, so setUserSetting works with it,
        // and the host activity is passed along.
        Utils.promptModel.setFindMe(isChecked);
        Utils.setUserSetting(getActivity());
    }
    @OnCompoundButtonCheckedChange(R.id.agree_stranger_consult)
    public void agreeConsult(CompoundButton buttonView, boolean isChecked){
        // Same order as agreeFindMe: update promptModel, then call setUserSetting.
        Utils.promptModel.setPatiendTalk(isChecked);
        Utils.setUserSetting(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start means that returning from a chat shows new messages and the new
        // order.
        conversationList = loadConversationsWithRecentChat();
        dataList.clear();
        dataList.addAll(conversationList);
        if (dataList.size() == 0||dataList.isEmpty()) {
            null_patientconsult.setVisibility(View.VISIBLE);
        } else {
            null_patientconsult.setVisibility(View.GONE);
        }
        // The adapter reads dataList on each call, so this redraw picks up the refilled list.
        myAdapter.notifyDataSetChanged();
    }


    // 获取大小图片
    private void downImg(String id, String type) {
        // Posts command "0241" with the given id and type; the loading dialog is closed on both
        // failure and success.
        RequestParams params = new RequestParams();
        params.put("cmd", "0241");
        params.put("id",id);
        params.put("type", type);
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                closeLoadingDialog();
                if (response != null && !response.toString().isEmpty()) {
                    try {
                        // Only errcode "0" reads the data array; the server's msg is toasted in
                        // both branches.
                        if (response.getString("errcode").equals("0")) {
                            ToastUtil.showToast(response.getString("msg"));
                            JSONArray jsonArray = response.getJSONArray("data");
                            // Each element overwrites headImg and the map entry under the same
                            // key, so for a data array holding two images only the second one's
                            // URL remains.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                headImg = "http://img.clinic-media.example/v1/tfs/" + jsonObject.getString("img").toString();
                                headImgMap.put(userName, headImg);
                            }
                        } else {
                            ToastUtil.showToast(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; no map entry is written for the failing
                        // element or any after it.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Collects qualifying conversations paired with their last message time, sorts the pairs by
     * that time, then strips the times. It returns an empty list when none qualify.
     */
    private List<EMConversation> loadConversationsWithRecentChat() {

        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // The lock on the SDK's Hashtable is held for the whole walk over its values.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                try {
                    // A conversation without messages (a chat opened and left) has no last message.
                    if (conversation.getAllMessages().size() == 0) continue;
                    Log.i("info","conversation=陌生患者咨询=>"+conversation.getLastMessage().getStringAttribute("messageRelation"));
                    // Only the last message decides: a conversation whose latest message carries
                    // "2" is listed even if earlier messages carried other values.
                    if (conversation.getLastMessage().getStringAttribute("messageRelation").equals("2")&&conversation.getAllMessages().size()!=0) {// 判断会话类型是否为陌生人
                        sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                } catch (EaseMobException e) {
                    // A conversation whose attribute can't be read is logged and left out of the
                    // list.
                    e.printStackTrace();
                }
            }
        }
        try {
            // If sorting throws, the exception is logged and the pairs are returned in whatever
            // order the list then holds.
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
        // Orders by time, newest first. For times 100 and 200, compare(100, 200) returns 1, so the
        // conversation at 200 comes first. The boxed times are compared with equals, so equal
        // times give 0.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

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
            ViewHolder holder = null;
            // A row is inflated and its views looked up only when no recycled view is passed;
            // otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.msg_list_item, parent, false);
                holder = new ViewHolder();
                holder.myMsgView = (LinearLayout) convertView.findViewById(R.id.myMsgView);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.name);
                holder.tvMyMsgContent = (TextView) convertView.findViewById(R.id.replay_content);
                holder.tvMyMsgTime = (TextView) convertView.findViewById(R.id.replay_time);

                holder.sysMsgView = (LinearLayout) convertView.findViewById(R.id.sysMsgView);
                holder.tvSysMsgContent = (TextView) convertView.findViewById(R.id.sys_msg_content);
                holder.tvSysMsgTime = (TextView) convertView.findViewById(R.id.sys_msg_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final EMConversation eMConversation = (EMConversation) getItem(position);
            // This local userName, the conversation's SDK user name, hides the field of the same
            // name and is what the click passes as userId.
            final String userName = eMConversation.getUserName();
            EMMessage emMsg = eMConversation.getLastMessage();
            String msg = emMsg.toString();
            StringBuffer sb = new StringBuffer(msg);
            String txt = "txt:";
            // The content shown is everything after the last "txt:", minus the final character,
            // with every double quote removed. Example: for a toString of a txt:"hi"] (length 11),
            // start is 2, substring(6, 10) is "hi" in quotes, and the shown text is hi. A message
            // without "txt:" (an image or voice) shows no text.
            int start = sb.lastIndexOf(txt);// 获取一串字符中="txt:"最后一次出现的位置。
            int over = sb.length();
            String subrealmsg = sb.substring(start + txt.length(), over - 1);
            String realmsg = start < 0 ? "" : subrealmsg.replace("\"", "");
            holder.tvMyMsgContent.setText(realmsg);
            String rImg = "";
            String rName = "";
            String messageRelation = "";
            // A recycled row shows no earlier conversation's name or avatar when none is set below.
            holder.tvName.setText("");
            ImageLoader.getInstance().displayImage(null, holder.ivAvatar);
            try {
                // Each attribute that reads as null becomes an empty string, so the equals checks
                // below are never made on null.
                String senderHeadImg = emMsg.getStringAttribute("senderHeadImg") == null ? "" : emMsg.getStringAttribute("senderHeadImg");
                String senderName = emMsg.getStringAttribute("senderName") == null ? "" : emMsg.getStringAttribute("senderName");
                String receiverHeadImg = emMsg.getStringAttribute("receiverHeadImg") == null ? "" : emMsg.getStringAttribute("receiverHeadImg");
                String receiverName = emMsg.getStringAttribute("receiverName") == null ? "" : emMsg.getStringAttribute("receiverName");
                messageRelation = emMsg.getStringAttribute("messageRelation") == null ? "" : emMsg.getStringAttribute("messageRelation");

                    // The row shows the other party. If the logged-in doctor's name matches the
                    // sender, the receiver's name and avatar are shown; if it matches the
                    // receiver, the sender's are. If it matches neither, the name and avatar stay
                    // cleared and the chat opens with an empty name and image.
                    if (senderName.equals(PrefController.getAccount().doctor_name)) {
                        holder.tvName.setText(receiverName);
                        ImageLoader.getInstance().displayImage("http://img.clinic-media.example/v1/tfs/" + receiverHeadImg, holder.ivAvatar);
                        rImg = receiverHeadImg;
                        rName = receiverName;
                    } else if (receiverName.equals(PrefController.getAccount().doctor_name)) {
                        holder.tvName.setText(senderName);
                        ImageLoader.getInstance().displayImage("http://img.clinic-media.example/v1/tfs/" + senderHeadImg, holder.ivAvatar);
                        rImg = senderHeadImg;
                        rName = senderName;
                    }
            } catch (EaseMobException e) {
                // If any attribute read throws, the reads after it are skipped and messageRelation
                // may stay empty.
                e.printStackTrace();
            }

            // Final copies let the click listener capture the values chosen above.
            final String receiverImg = rImg;
            final String chatReceiverName = rName;
            final String meRelation = messageRelation;
            // The listener is replaced on every bind, so a recycled row opens the conversation it
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("img", receiverImg);
                    // The same image file name goes out under both img and receiverHeadImg.
                    intent.putExtra("receiverHeadImg", receiverImg);
                    intent.putExtra("receiverName", chatReceiverName);
                    intent.putExtra("userId", userName);
                    intent.putExtra("messageRelation",meRelation);
                    startActivity(intent);

                }
            });
            return convertView;
        }

        class ViewHolder {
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
}
