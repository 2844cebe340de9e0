/*
 * Shows phone contacts who are not registered, using the same fragment_my_friend_item row; each
 * map supplies a name and a number. getView hides the letter header and avatar and shows an invite
 * button. Clicking it sends an SMS invitation through SmsManager that names the logged-in doctor,
 * then puts an "invited" key into the map. That key keeps the button disabled when the row is
 * bound again. getPositionForSection derives each row's initial from its name through ContactUtil
 * and getAlphabet to find the first row under a given letter.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.model.AddressListModel;
import com.dorvivan.doctor.cloud.clinic.ui.patient.contact.ContactUtil;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未注册用户的通讯录
 **/

public class AddressListAdapter2 extends BaseAdapter implements SectionIndexer {

    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private Context context;

    public AddressListAdapter2(Context context, List<Map<String, String>> list) {
        this.context = context;
        // The adapter keeps the caller's list and writes the invited mark into its maps, so the
        // caller sees that mark too.
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_my_friend_item, null);

            vh.alphaView = (TextView) convertView
                    .findViewById(R.id.alphabet_text_view);
            vh.tvDoctorName = (TextView) convertView
                    .findViewById(R.id.member_name);
            vh.tvAddFriend = (TextView) convertView
                    .findViewById(R.id.addFriend);
            vh.tvInviteFriend = (TextView) convertView
                    .findViewById(R.id.inviteFriend);
            vh.ivDoctorImg = (ImageView) convertView
                    .findViewById(R.id.avatar);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        //隐藏不用控件
        vh.alphaView.setVisibility(View.GONE);
        vh.ivDoctorImg.setVisibility(View.GONE);
        vh.tvInviteFriend.setVisibility(View.VISIBLE);
        // A recycled row may come from a contact already invited; only this contact's invite counts.
        vh.tvInviteFriend.setEnabled(list.get(position).get("invited") == null);

        String name = list.get(position).get("name").toString();
        vh.tvDoctorName.setText(name);

        // The listener reads the list by position at click time, so it uses whichever map sits at
        // that index when the button is pressed.
        vh.tvInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = list.get(position).get("number").toString();
                // The toast appears before sending. sendTextMessage gets no sent or delivery
                // intents, so nothing here learns whether the message went out.
                ToastUtil.showToast("申请已发送，待对方确认申请");
                SmsManager sms = SmsManager.getDefault();
                sms.sendTextMessage(number, null, "您的好友" + PrefController.getAccount().doctor_name + "邀请你使用星桥App[示例医疗]", null, null);
                // The button is disabled once clicked so the same click cannot send a second
                // message; the contact keeps that mark when its row is bound again.
                list.get(position).put("invited", "1");
                v.setEnabled(false);
            }
        });

        return convertView;
    }

    /**
     * 获得 返回A-Z中的一个，即所对应的字母部分
     *
     * @param str
     * @return A-Z中的一个字母
     */
    public String getAlphabet(String str) {
        if (str == null || str.length() <= 0) {
            return String.valueOf("#");
        }
        char c = str.charAt(0);
        //利用char进行比较，而不是String
        if (c >= 65 && c <= 90) {
            return String.valueOf(c);
        } else if (c >= 97 && c <= 122) {
            return String.valueOf((char) (c + 65 - 97));
        }
        return String.valueOf("#");
    }

    private void showAlphabetIndex(TextView textView, int position,
                                   AddressListModel contacts) {
        // 当前联系人的姓名拼音简写
        if (textView == null || position < 0 || contacts == null) {
            return;
        }
        String curAlphabet = getAlphabet(contacts.sortKey);

        if (position > 0) {
            AddressListModel preContacts = (AddressListModel) getItem(position - 1);
            // 前一个联系人的姓名拼音简写
            String preAlphabet = getAlphabet(preContacts.sortKey);

            if (curAlphabet.equals(preAlphabet)) {
                textView.setVisibility(View.GONE);
                textView.setText(curAlphabet);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(curAlphabet);
            }
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(curAlphabet);
        }

    }

    @Override
    public Object[] getSections() {
        // No section array is offered; lookups go only through getPositionForSection.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first row whose name's pinyin initial (A-Z, else '#') is exactly that
        // character code, and -1 if none is.
        int n = getCount();
        for (int i = 0; i < n; i++) {
            // getAlphabet always returns one character, so c is A–Z or '#'. If ContactUtil gives
            // "w" for a name, that row matches section 87, which is 'W'.
            String sortKey = getAlphabet(ContactUtil.getPinyinFirstChar(list.get(i).get("name")));
            //转化为char进行比较，输入法A-Z字符的ASCII值比较好(参看ACSII表)
            char c = sortKey.charAt(0);
            if (c == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // All positions report section 0.
        return 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Has the same shape as the friend list's holder, because both adapters inflate the same row
     * layout.
     */
    class ViewHolder {
        // tvAlphaName
        TextView alphaView;
        // tvDoctorName
        TextView tvDoctorName;
        // tvAddFriend
        TextView tvAddFriend;
        // tvInviteFriend
        TextView tvInviteFriend;
        // ivDoctorImg
        ImageView ivDoctorImg;
    }
}
