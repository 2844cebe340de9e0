/*
 * Loads the signed-in doctor's contacts into a letter-indexed list where the user ticks members
 * and confirms the choice. Once the view exists, it wires the adapter to the list and the side
 * letter bar, then posts command "0222" with the doctor id. A successful reply replaces the list
 * with Gson-parsed contacts sorted by name. Scrolling keeps the side bar's highlighted letter in
 * step with the first visible row. Confirm collects the checked contacts and gives them to the
 * listener set through setListener, and only then goes back.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.ContactsModel;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter.ContactListAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.SideSelector;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人
 */
public class SelectAllianceMemberFragment extends BaseFragment {

	@ViewInject(R.id.loading)
	private LinearLayout llLoading;
	@ViewInject(R.id.xListView)
	private ListView mListView;
	@ViewInject(R.id.no_search_result)
	private TextView tvNoResult;
	@ViewInject(R.id.quick_alphabetic_bar)
	private SideSelector sideSelector;

	private ContactListAdapter mAdapter;
	/**
	 * Holds the parsed reply; it is cleared at the start of each successful response before being
	 * refilled.
	 */
	private List<ContactsModel> contactsModels = new ArrayList<ContactsModel>();
	/**
	 * Reused on every confirm and passed to the listener as this same list instance.
	 */
	private List<ContactsModel> selectModels = new ArrayList<ContactsModel>();
	private OnContactsSelectedListener listener;

	public void setListener(OnContactsSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.member_invite);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("选择成员");
		tvActionBarRight.setVisibility(View.VISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarRight.setText(R.string.sure);
		mAdapter = new ContactListAdapter();
		mListView.setAdapter(mAdapter);
		// The side bar gets the ListView itself so it can work with the list through it.
		sideSelector.setListView(mListView);
		sideSelector.createDialogText();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Adapter adapter = mListView.getAdapter();
				// Skips empty lists, where getItem(firstVisibleItem) would have no row to return.
				if (adapter != null && adapter.getCount() > 0) {
					ContactsModel contacts = (ContactsModel) adapter
							.getItem(firstVisibleItem);
					// The highlighted letter is the first character of the string the adapter's
					// getAlphabet gives for the top row's sec value.
					char currentSelectChar = ((ContactListAdapter) adapter).getAlphabet(contacts.sec)
							.charAt(0);
					sideSelector.setCurrentSelectChar(currentSelectChar);
				}
			}
		});
		getContacts();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvActionBarRight) {
			// Cleared first, so pressing confirm twice does not add the same contacts twice.
			selectModels.clear();
			for (ContactsModel contactsModel : mAdapter.dataSource) {
				if (contactsModel.isChecked) {
					selectModels.add(contactsModel);
				}
			}
			// Without a listener, confirm collects the selection but stays on this screen.
			if (listener != null) {
				listener.onContactsSelected(selectModels);
				getActivity().onBackPressed();
			}
		}
	}

	/**
	 * 获取联系人
	 */
	// 0222
	private void getContacts() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0222");
		params.put("doctor_id", PrefController.getAccount().id);
		// The loader is hidden in onFinish, whatever the request's outcome.
		llLoading.setVisibility(View.VISIBLE);
		BaseJsonHttpResponse httpResponse = new BaseJsonHttpResponse(
				getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				llLoading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Both lists are emptied before parsing, so an errcode other than "0" or an empty
				// data array leaves the list empty.
				mAdapter.dataSource.clear();
				contactsModels.clear();
				if (response != null && !response.toString().isEmpty()) {
					try {
						// errcode is compared as a string; any other value shows the server's msg
						// in a toast.
						if (response.getString("errcode").equals("0")) {
							JSONArray data = response.getJSONArray("data");
							if (data != null && data.length() > 0) {
								JSONObject item;
								ContactsModel contactsModel;
								for (int i = 0; i < data.length(); i++) {
									item = data.getJSONObject(i);
									contactsModel = new Gson().fromJson(
											item.toString(), ContactsModel.class);
									// Entries that Gson maps to null are skipped.
									if (contactsModel != null) {
										contactsModels.add(contactsModel);
									}
								}
								// Sorting happens before the copy into dataSource, so the adapter
								// gets contactsModels in whatever order sortByName leaves it.
								mAdapter.sortByName(contactsModels);
								mAdapter.dataSource.addAll(contactsModels);
								mAdapter.setListData(contactsModels);
							}

						} else {
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		HttpReqClient.post(params, httpResponse);

	}

	/**
	 * Implemented by the opener of this fragment to receive the ticked contacts; it is called once
	 * per confirm press.
	 */
	public interface OnContactsSelectedListener {
		public void onContactsSelected(List<ContactsModel> selectModels);
	}
}
