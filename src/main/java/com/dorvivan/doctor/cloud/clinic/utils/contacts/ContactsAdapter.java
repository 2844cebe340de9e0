/*
 * Array adapter that draws Contacts rows with an alphabet header, avatar, name and phone number,
 * and passes row clicks to an OnContactsAdapter listener. When type is 0, each row also shows an
 * add button. For a contact of type 10 it posts a request carrying the logged-in doctor's and the
 * contact's ids and names, then toasts the server's msg. A header appears only where the first
 * letter of sortKey changes from the previous row, so the list must already be sorted by sortKey.
 * getPositionForSection finds the first row whose sortKey starts with a given character, which
 * lets the list jump to that letter.
 */
package com.dorvivan.doctor.cloud.clinic.utils.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ContactsAdapter extends ArrayAdapter<Contacts> implements SectionIndexer {

    private Context mContext;
    /**
     * The same list object given to ArrayAdapter, so selection flags cleared here are what getItem
     * returns.
     */
    private List<Contacts> mContacts;
    private int mTextViewResourceId;
    private OnContactsAdapter mOnContactsAdapter;
    /**
     * 0 shows the phone number and add button; any other value hides both.
     */
    private int type;

    public ContactsAdapter(Context context, int textViewResourceId, List<Contacts> contactses,int tp) {
        super(context, textViewResourceId, contactses);
        mContext = context;
        mTextViewResourceId = textViewResourceId;
        mContacts = contactses;
        type = tp;
    }

    public OnContactsAdapter getOnContactsAdapter() {
        return mOnContactsAdapter;
    }

    public void setOnContactsAdapter(OnContactsAdapter onContactsAdapter) {
        mOnContactsAdapter = onContactsAdapter;
    }

    public void clearSelectedContacts() {
        for (Contacts contacts : mContacts) {
            contacts.setSelected(false);
            // Assumes getMultipleNumbersContacts is never null. Entries nested under a contact
            // with several numbers are unselected too.
            if (contacts.getMultipleNumbersContacts().size()>0) {
                List<Contacts> clist = contacts.getMultipleNumbersContacts();
                for (Contacts cs:clist ) {
                    cs.setSelected(false);
                }
            }
        }
        // Rebinds visible rows so checkmarks or highlights tied to the selection flag update.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        final Contacts contacts = getItem(position);
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the row's root view are not applied.
            view = LayoutInflater.from(mContext).inflate(mTextViewResourceId,null);
            viewHolder=new ViewHolder();
            viewHolder.avatar=(CircleImageView)view.findViewById(R.id.avatar);
            viewHolder.mAlphabetTv=(TextView)view.findViewById(R.id.alphabet_text_view) ;
            viewHolder.mNameTv=(TextView)view.findViewById(R.id.name_text_view);
            viewHolder.tvPhoneNumber=(TextView)view.findViewById(R.id.tvPhoneNumber);
            viewHolder.tvAdd=(TextView)view.findViewById(R.id.btnAdd);

            // The holder rides in the view's tag, so a recycled view skips the findViewById
            // lookups.
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if(type==0){
            viewHolder.tvPhoneNumber.setVisibility(View.VISIBLE);
            viewHolder.tvAdd.setVisibility(View.VISIBLE);
            // Only type 10 gets a working add label. Other rows make the button INVISIBLE, which
            // keeps its space and blocks clicks.
            if(contacts.getType()==10) {
                viewHolder.tvAdd.setText(mContext.getString(R.string.add));
                viewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestParams params = new RequestParams();
                        // Reads the cached account at click time, so the current login is used.
                        final LoginUser user = PrefController.getAccount();
                        // cmd selects the server operation. The remaining params identify the
                        // requesting doctor and the chosen contact.
                        params.put("cmd", "0412");
                        params.put("doctor_id", user.id);
                        params.put("doctor_name", user.doctor_name);
                        params.put("friend_id", contacts.getId());
                        params.put("friend_name", contacts.getName());
                        HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);

                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // A null body is skipped. A body with no msg throws inside the
                                // try, and the error is only printed.
                                super.onSuccess(statusCode, headers, response);
                                if (response != null) {
                                    try {
                                        ToastUtil.showToast(response.getString("msg"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                    }
                });
            }else
                viewHolder.tvAdd.setVisibility(View.INVISIBLE);
        }else {
            // GONE, unlike INVISIBLE, also frees the space these views take up.
            viewHolder.tvPhoneNumber.setVisibility(View.GONE);
            viewHolder.tvAdd.setVisibility(View.GONE);
        }



        // An avatar is loaded only when a URL is present. Without one the row shows the default
        // avatar, not a recycled row's earlier picture or its load still under way.
        if (contacts.getAvatar() != null && !contacts.getAvatar().isEmpty()) {
            // Passes the default avatar to the image options, which the loader can show while it
            // loads or when it fails.
            ImageLoader.getInstance().displayImage(contacts.getAvatar(), viewHolder.avatar, Utils.getImageOptions(R.drawable.default_avatar));
        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.default_avatar);
        }

        showAlphabetIndex(viewHolder.mAlphabetTv, position, contacts);

        // Only a match by name highlights anything, using the matched keywords as text. A
        // phone-number match renders the same as no search.
        switch (contacts.getSearchByType()) {
            case SearchByNull:
                ViewUtil.showTextNormal(viewHolder.mNameTv, contacts.getName());
                ViewUtil.showTextNormal(viewHolder.tvPhoneNumber,contacts.getPhoneNumber());
                break;
            case SearchByName:
                ViewUtil.showTextHighlight(viewHolder.mNameTv, contacts.getName(), contacts.getMatchKeywords().toString());
                ViewUtil.showTextNormal(viewHolder.tvPhoneNumber,contacts.getPhoneNumber());
                break;
            case SearchByPhoneNumber:
                ViewUtil.showTextNormal(viewHolder.mNameTv, contacts.getName());
                ViewUtil.showTextNormal(viewHolder.tvPhoneNumber,contacts.getPhoneNumber());
                break;
            default:
                break;
        }



        // A new listener is set on each bind and captures this position's contact, so a recycled
        // view reports the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckItem(contacts);
            }
        });

        return view;
    }


    @Override
    public Object[] getSections() {
        // No section objects are given; callers rely on getPositionForSection alone.
        return null;
    }


    @Override
    public int getPositionForSection(int section) {
        // Stays -1 when no row matches.
        int finalIndex = -1;
        int count = getCount();
        for (int index = 0; index < count; index++) {
            Contacts contacts = getItem(index);
            // Each sortKey must be non-empty. The char is compared with the int section, so
            // section 'B' (66) matches "Bai". The match is case-sensitive, unlike getAlphabet.
            char firstChar = contacts.getSortKey().charAt(0);
            if (firstChar == section) {
                finalIndex = index;
                break;
            }
        }
        return finalIndex;
    }


    @Override
    public int getSectionForPosition(int position) {
        // Always reports section 0, whatever the position.
        return 0;
    }

    private class ViewHolder {
        private TextView mAlphabetTv;
        private TextView mNameTv;
        private TextView tvPhoneNumber;
        private TextView tvAdd;
        private CircleImageView avatar;
    }

    private void showAlphabetIndex(TextView textView, int position, Contacts contacts) {
        // Bad input leaves the header view as it was.
        if (textView == null || position < 0 || contacts == null) {
            return;
        }

        String curAlphabet = getAlphabet(contacts.getSortKey());
        if ((position - 1) >= 0) {
            Contacts preContacts = getItem(position - 1);
            String preAlphabet = getAlphabet(preContacts.getSortKey());
            // The text is still set while the header is hidden. Sort keys "Li" then "Liu" both
            // give "L", so the second row has no header.
            if (curAlphabet.equals(preAlphabet)) {
                textView.setVisibility(View.GONE);
                textView.setText(curAlphabet);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(curAlphabet);
            }
        } else {//第一个
            textView.setVisibility(View.VISIBLE);
            textView.setText(curAlphabet);
        }
    }

    private String getAlphabet(String sortKey) {
        if (sortKey != null && sortKey.length() > 0) {
            char chr = sortKey.charAt(0);
            // Lowercase is shifted up by the gap between 'A' and 'a': 'w' (119) + 65 - 97 = 87,
            // which is 'W'. Digits, symbols and Chinese characters fall to '#'.
            if (chr>='A' && chr<= 'Z') {
                return String.valueOf(chr);
            } else if (chr>='a' && chr<= 'z') {
                return String.valueOf((char)(chr + 'A' - 'a'));
            } else {
                return String.valueOf('#');
            }
        }
        return String.valueOf('#');
    }

    /**
     * Returns true for any non-null contact, whether or not a listener is set.
     */
    private boolean addSelectedContacts(Contacts contacts) {
        if (contacts == null) {
            return false;
        }
        if (mOnContactsAdapter != null) {
            mOnContactsAdapter.onAddContactsSelected(contacts);
        }
        return true;
    }

    private void removeSelectedContacts(Contacts contacts) {
        if (contacts == null) {
            return;
        }
        if (mOnContactsAdapter != null) {
            mOnContactsAdapter.onRemoveContactsSelected(contacts);
        }
    }

    /**
     * Nothing happens for a null contact or when no listener is set; the listener decides what a
     * click means.
     */
    private void onCheckItem(Contacts contacts) {
        if (contacts==null){
            return;
        }
        if (mOnContactsAdapter !=null){
            mOnContactsAdapter.onCheckItem(contacts);
        }
    }

    /**
     * Callbacks to the host for selection changes, view refreshes and row clicks.
     */
    public interface OnContactsAdapter {
        public void onAddContactsSelected(Contacts contacts);
        public void onRemoveContactsSelected(Contacts contacts);
        public void onContactsRefreshView();
        public void onCheckItem(Contacts contacts);
    }
}
