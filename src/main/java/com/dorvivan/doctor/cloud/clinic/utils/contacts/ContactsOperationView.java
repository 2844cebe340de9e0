/*
 * Inflates its layout into itself and switches between the list and a tip line for the load states
 * the host reports. setType builds the adapter over ContactsHelper's shared search list, so a new
 * search shows here after updateContactsList. setType must run before contactsLoadSuccess or
 * updateContactsList, since both use the adapter. Adapter callbacks for add, remove and check go
 * to the host listener when one is set, and a refresh request redraws the list.
 */
package com.dorvivan.doctor.cloud.clinic.utils.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.yiyuntong.R;

/**
 * The contact list of the contact screen: a ListView with ContactsAdapter over
 * ContactsHelper's shown contacts, and a line telling that contacts are loading or could not be
 * read. Row actions go to the OnContactsOperationView listener.
 */
public class ContactsOperationView extends LinearLayout implements ContactsAdapter.OnContactsAdapter {

	public interface OnContactsOperationView {
		void onListItemClick(Contacts contacts, int position);

		void onAddContactsSelected(Contacts contacts);

		void onRemoveContactsSelected(Contacts contacts);

		void onCheckItem(Contacts contacts);
	}

	private ListView mContactsLv;
	private TextView mLoadTipsTv;
	private ContactsAdapter mContactsAdapter;
	private OnContactsOperationView mOnContactsOperationView;

	public ContactsOperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflating with this as the root attaches the layout's views to this LinearLayout, so
		// findViewById works right after.
		inflate(context, R.layout.contacts_operation_view, this);
		mContactsLv = (ListView) findViewById(R.id.lvContactsOperation);
		mLoadTipsTv = (TextView) findViewById(R.id.tvContactsLoadTips);
	}

	/** 0 shows phone numbers and the add button on the rows, other values just the names. */
	public void setType(int type) {
		// The adapter gets the list instance itself, so every refill of that list shows up without
		// a new adapter. Calling setType again replaces the adapter and its listener.
		mContactsAdapter = new ContactsAdapter(getContext(), R.layout.item_contacts_operation_view,
				ContactsHelper.getInstance().getSearchContacts(), type);
		mContactsAdapter.setOnContactsAdapter(this);
		mContactsLv.setAdapter(mContactsAdapter);
	}

	public void setOnContactsOperationView(OnContactsOperationView onContactsOperationView) {
		mOnContactsOperationView = onContactsOperationView;
	}

	public void contactsLoading() {
		mLoadTipsTv.setText("正在加载联系人...");
		mLoadTipsTv.setVisibility(View.VISIBLE);
		mContactsLv.setVisibility(View.GONE);
	}

	public void contactsLoadSuccess() {
		mLoadTipsTv.setVisibility(View.GONE);
		mContactsLv.setVisibility(View.VISIBLE);
		// Only redraws the list; what it shows depends on the last search run in ContactsHelper.
		updateContactsList();
	}

	public void contactsLoadFailed() {
		mLoadTipsTv.setText("联系人加载失败");
		mLoadTipsTv.setVisibility(View.VISIBLE);
		mContactsLv.setVisibility(View.GONE);
	}

	public void updateContactsList() {
		mContactsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAddContactsSelected(Contacts contacts) {
		if (mOnContactsOperationView != null) {
			mOnContactsOperationView.onAddContactsSelected(contacts);
		}
	}

	@Override
	public void onRemoveContactsSelected(Contacts contacts) {
		if (mOnContactsOperationView != null) {
			mOnContactsOperationView.onRemoveContactsSelected(contacts);
		}
	}

	@Override
	public void onContactsRefreshView() {
		updateContactsList();
	}

	@Override
	public void onCheckItem(Contacts contacts) {
		if (mOnContactsOperationView != null) {
			mOnContactsOperationView.onCheckItem(contacts);
		}
	}
}
