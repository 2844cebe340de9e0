/*
 * Lists the doctor's friends as rows of fragment_my_friend_item, each with a name, an avatar
 * loaded by ImageLoader, an add-friend button, and a letter header. The header is shown only where
 * the initial of sortKey changes from the row above. The add-friend button hands the row's model
 * to the FragmentController, which replaces the current screen with ApplyFriendFragment. sendData
 * is a separate entry point that posts a friend request for a given model and shows the server's
 * message as a toast. getPositionForSection finds the first row whose sortKey starts with a given
 * character code.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.ApplyFriendFragment;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生好友列表 Adapter
 **/

public class AddressListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The constructor replaces this with the caller's list reference, so changes to that list
     * appear after notifyDataSetChanged.
     */
    private List<DoctorFriendModel> list = new ArrayList<DoctorFriendModel>();
    // compatible with the created server time format
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    private Context context;
    private FragmentController fController;
	/**
	 * This holds whichever item getView bound last.
	 */
	private DoctorFriendModel model;

    public AddressListAdapter(Context context, List<DoctorFriendModel> list,
                              FragmentController fController) {
        this.context = context;
        this.list = list;
        this.fController = fController;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // Rows are inflated once and then recycled through the ViewHolder stored in the tag.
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

        model = (DoctorFriendModel) getItem(position);
        // The click listener captures this final local, not the model field. Each later getView
        // call overwrites that field, so by click time it would point at another row.
        final DoctorFriendModel friend = model;
        // The button is made visible on every bind, so a recycled row never keeps a hidden state.
        vh.tvAddFriend.setVisibility(View.VISIBLE);
        showAlphabetIndex(vh.alphaView, position, model);
        vh.tvDoctorName.setText(model.doctor_name);
        // The avatar URL is a fixed image-server prefix plus model.img, and the loading drawable
        // is passed to Utils.getImageOptions.
        ImageLoader.getInstance().displayImage("http://img.care.example/v1/tfs/" + model.img,
                vh.ivDoctorImg, Utils.getImageOptions(R.drawable.loading));

        vh.tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到好友申请界面
				fController.replaceFragment(ApplyFriendFragment.newInstance(friend,
						2));
            }
        });

        return convertView;
    }

    /**
     * 向服务器发送
     */
    public void sendData(DoctorFriendModel model) {
        // Nothing is returned; the user sees the outcome only as a toast from the response
        // callback.
        RequestParams params = new RequestParams();
        // Asks the server to add the given doctor as a friend of the logged-in account.
        params.put("cmd", "0412");
        // The requester is the stored logged-in account, and the friend's own name is sent as the
        // cause field.
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("friend_id", model.doctor_id);
        params.put("cause", model.doctor_name);
        HttpReqClient.post(params, new BaseJsonHttpResponse(context) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The callback returns early when there is no context or when the response is null
                // or serialises to an empty string.
                if (context == null) {
                    return;
                }
                if (response == null || response.toString().isEmpty()) {
                    return;
                }
                // An errcode of "0" means success, and both paths show the server's msg. On
                // success, a missing msg key throws JSONException and only a stack trace is
                // printed; the failure path uses optString instead.
                if (response.optString("errcode").equals("0")) {
                    // 展示
                    String msg;
					try {
						msg = response.getString("msg");
						ToastUtil.showToast("" + msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

                } else { // 失败时提示
                    ToastUtil.showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 获得 返回A-Z中的一个，即所对应的字母部分
     *
     * @param str
     * @return A-Z中的一个字母
     */
    public String getAlphabet(String str) {
        // A null or empty string falls into the '#' bucket.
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
                                   DoctorFriendModel contacts) {
        // 当前联系人的姓名拼音简写
        if (textView == null || position < 0 || contacts == null) {
            return;
        }
        // A header shows only where the initial changes. For sortKeys "ann", "bob", "bill", rows 0
        // and 1 show A and B, and row 2 hides its B. Headers group rows only when the list is
        // ordered by sortKey.
        String curAlphabet = getAlphabet(contacts.sortKey);

        if (position > 0) {
            DoctorFriendModel preContacts = (DoctorFriendModel) getItem(position - 1);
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
        // No section objects are offered, so this indexer serves only lookup of a position by
        // character.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // This compares the raw first character of sortKey, not getAlphabet's bucket. A section
        // index of 'A' (65) finds only keys that start with uppercase A. It returns -1 when no row
        // matches.
        int n = getCount();
        for (int i = 0; i < n; i++) {
            DoctorFriendModel contacts = (DoctorFriendModel) getItem(i);
            //转化为char进行比较，输入法A-Z字符的ASCII值比较好(参看ACSII表)
            char c = contacts.sortKey.charAt(0);
            if (c == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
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
     * Holds the row views found once on inflation; this adapter looks up tvInviteFriend but never
     * changes it.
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
