/*
 * Matches the device's contacts against the server to fill two lists: doctors who can still be
 * added as friends, and local contacts to invite. onViewCreated first reads every contact and its
 * phone numbers into list and into the comma-joined number string. getDataSource then sends those
 * numbers with command 0407. Entries whose is_friend is 0 go into addlist, sorted by the first
 * pinyin letter of the doctor name. The invite list is built from the local contacts once the
 * reply succeeds. The order matters: the request is built from number, so addressList must run
 * before getDataSource.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.AddressListAdapter;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.AddressListAdapter2;
import com.dorvivan.doctor.cloud.clinic.ui.patient.contact.ContactUtil;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.EProgressDialog;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListFriendFragment extends BaseFragment {
	@ViewInject(R.id.add)
	private ListView addListView;
	@ViewInject(R.id.invite)
	private ListView inviteListView;
	@ViewInject(R.id.add_number)
	private TextView addTextView;
	@ViewInject(R.id.invite_number)
	private TextView inviteTextView;
	/**
	 * One map per contact with keys name and number. This field outlives the view, so
	 * onViewCreated clears it before each new read.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Map<String, String> contacts;
	private DoctorFriendModel model;
	private List<DoctorFriendModel> addlist;
	private AddressListAdapter mAdapter;
	private AddressListAdapter2 mAdapter2;
	private int nameIndex = -1;
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();
	/**
	 * Stays null until the first phone number is read, then collects every number joined by
	 * commas, e.g. "a" then "a,b".
	 */
	private String number = null;
	/**
	 * This screen's own controller instance, created in onCreateView and handed to the add-friend
	 * adapter.
	 */
	private FragmentController fController;
	private int count = 0;
	private int isFriend;
	private Dialog mLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.add_addresslist_friend);
		fController = new FragmentController(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("添加通信录好友");

		addlist = new ArrayList<DoctorFriendModel>();
		mAdapter = new AddressListAdapter(getActivity(), addlist, fController);
		addListView.setAdapter(mAdapter);

		// Both reset before reading contacts, so re-creating the view does not duplicate entries
		// or numbers.
		list.clear();
		number = null;
		addressList();
		// 添加好友数据源
		getDataSource();// 调取好友接口

	}

	// 获取通信录列表
	public void addressList() {
		ContentResolver cr = getActivity().getContentResolver();
		// Queries every contact with all columns. Each contact's phones are then fetched with a
		// separate query.
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		while (cur.moveToNext()) {
			nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String name = cur.getString(nameIndex);
			String contactId = cur.getString(cur
					.getColumnIndex(ContactsContract.Contacts._ID));
			String strPhoneNumber = null;
			// Filters the phone table by this contact's _ID, giving zero or more numbers for the
			// contact.
			Cursor phones = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			while (phones.moveToNext()) {
				strPhoneNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// 去除+86
				if (strPhoneNumber.contains("+86")) {
					// substring(3) removes the first three characters, which are the country
					// prefix when the number starts with "+86", e.g. "+86123" becomes "123".
					strPhoneNumber = strPhoneNumber.substring(3);
				}
				if (number == null) {
					number = strPhoneNumber;
				} else {
					number += "," + strPhoneNumber;
				}
			}
			phones.close();
			// Only the contact's last number goes into the map, while every number goes into
			// number. A contact without phones is left out of the invite list.
			contacts = new HashMap<String, String>();
			contacts.put("name", name);
			contacts.put("number", strPhoneNumber);
			// Requires a non-empty name and a non-empty last number.
			if (!"".equals(name) && strPhoneNumber != null && !"".equals(strPhoneNumber)) {
				list.add(contacts);
			}
		}
		cur.close();
	}

	// 数据源 获取好友
	public void getDataSource() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0407");
		params.put("doctor_id", PrefController.getAccount().id);
		// The joined numbers are wrapped in brackets, e.g. "a,b" is sent as "[a,b]". If no contact
		// had a phone, number is still null and string concatenation yields "[null]".
		params.put("phones", "[" + number + "]");
		// The dialog shown here is closed in both onSuccess and onFinish. closeLoadingDialog
		// checks isShowing, so the second close does nothing.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				// Stops when the fragment has been detached (getActivity returns null) or the
				// reply is empty, so views and the adapter are not touched.
				if (getActivity() == null || response == null
						|| response.toString().isEmpty()) {
					return;
				}
				Log.i("----------->01", "" + response);
				if (response.optString("errcode").equals("0")) {
					Log.i("----------->02", ""
							+ response.optString("errcode"));
					JSONArray data = response.optJSONArray("data");
					if ("".equals(data) || data == null || data.length() <= 0) {
					} else {
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.optJSONObject(i);
							model = gson.fromJson(item.toString(),
									DoctorFriendModel.class);
							String doctorname = model.doctor_name;
							// Integer.parseInt throws if is_friend is missing or not numeric,
							// which ends this handler before the invite list is built.
							isFriend = Integer.parseInt(model.is_friend);
							//0代表不是好友，可以被加为好友
							if (isFriend == 0) {
								addlist.add(model);
								String sortLetter = ContactUtil.getPinyinFirstChar(doctorname);
								// sortKey is set after the add, but it is the same object, so the
								// sort below sees the key.
								model.sortKey = sortLetter;
							}
							// Runs for every item, not only added ones. The label, the sort order
							// and the adapter are right once the last item has been processed.
							addTextView.setText(addlist.size() + "个好友待添加");
							Collections.sort(addlist, ContactUtil.mAscDoctorModel);
							mAdapter.notifyDataSetChanged();
						}
					}

					// The invite list comes only from the local contacts and is set up only when
					// errcode is "0". Its count label comes from the adapter, e.g. 12 usable
					// contacts give "12个好友可添加".
					mAdapter2 = new AddressListAdapter2(getActivity(), list);
					inviteTextView.setText(mAdapter2.getCount() + "个好友可添加");
					inviteListView.setAdapter(mAdapter2);

				} else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});

	}

	@Override
	public void showLoadingDialog() {
		// Reuses one dialog for the fragment's lifetime and shows it only if it is not already
		// showing, so repeated calls stack nothing.
		if (mLoadingDialog == null) {
			mLoadingDialog = new EProgressDialog(mContext);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void closeLoadingDialog() {
		// Safe to call before any dialog exists or after it has already been dismissed.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

}
