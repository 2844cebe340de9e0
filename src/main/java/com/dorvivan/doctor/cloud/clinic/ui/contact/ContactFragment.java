/*
 * Shows a searchable contact list in one of two modes, chosen by the type passed to the
 * constructor. onViewCreated sets up the action bar for that mode and registers this fragment as
 * the listener of the ContactsOperationView. initData then registers it with ContactsHelper and
 * starts loading, and the helper answers through the success or failure callback. Select and
 * deselect callbacks keep strList in step with the helper's selected contacts. In mode 1, tapping
 * a contact opens a chat, and the add button swaps in a mode-0 instance of this fragment.
 */
package com.dorvivan.doctor.cloud.clinic.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMChatManager;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.contacts.Contacts;
import com.dorvivan.doctor.cloud.clinic.utils.contacts.ContactsHelper;
import com.dorvivan.doctor.cloud.clinic.utils.contacts.ContactsIndexHelper;
import com.dorvivan.doctor.cloud.clinic.utils.contacts.ContactsOperationView;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;

public class ContactFragment extends BaseFragment implements 
						ContactsHelper.OnContactsLoad,ContactsOperationView.OnContactsOperationView{
	private ContactsOperationView mContactsOperationView;
	private View contactView;
	private int type = 1;//1 点击联系人进入聊天, 0 由添加按钮进入
	/**
	 * Created in onCreateView. Each entry has the form name:DoctorCloudClinic:phone and mirrors
	 * one selected contact.
	 */
	private ArrayList<String> strList;
	
	/**
	 * Leaves type at 1, the chat mode.
	 */
	public ContactFragment(){}
	
	public ContactFragment(int type){
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.activity_qwerty_search);
		strList = new ArrayList<String>();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Kept so onViewCreated can look up the operation view inside it.
		this.contactView = view;
		super.onViewCreated(contactView, savedInstanceState);
		tvTitle.setText(R.string.title_contact);
		// Default bar setup: the left button is disabled with no icon, and the right button shows
		// the add icon. The type branches below adjust this, and any other type value keeps it.
		Utils.textViewLeftDrawable(tvActionBarLeft, null);
		tvActionBarLeft.setEnabled(false);
		tvActionBarRight.setVisibility(View.VISIBLE);
		Utils.textViewRightDrawable(DoctorApplication.getDoctorContext(),tvActionBarRight, R.drawable.add_icon);
		tvActionBarRight.setEnabled(true);
		// Mode 0 hides the add button and shows an enabled back button.
		if (type == 0) {
			tvActionBarRight.setVisibility(View.INVISIBLE);
			tvActionBarRight.setEnabled(false);
			tvActionBarLeft.setVisibility(View.VISIBLE);
			tvActionBarLeft.setEnabled(true);
			Utils.textViewLeftDrawable(DoctorApplication.getDoctorContext(),tvActionBarLeft, R.drawable.back);
		} else if (type == 1) {
			Utils.textViewLeftDrawable(DoctorApplication.getDoctorContext(),tvActionBarRight, R.drawable.add_icon);
			tvActionBarRight.setEnabled(true);
			tvActionBarRight.setVisibility(View.VISIBLE);
			tvActionBarLeft.setEnabled(false);
			tvActionBarLeft.setVisibility(View.INVISIBLE);
		}
		mContactsOperationView = (ContactsOperationView) contactView.findViewById(R.id.contacts_operation_layout);
		// The view gets the mode and its listener before loading starts, so load callbacks already
		// have a target.
		mContactsOperationView.setType(type);
		mContactsOperationView.setOnContactsOperationView(this);
		initData();
		
	}

	private void initData() {
		// Registered before the load starts, so the success or failure callback reaches this
		// fragment.
		ContactsHelper.getInstance().setOnContactsLoad(this);
		boolean startLoad = ContactsHelper.getInstance().startLoadContacts();
		// The loading state is shown only when the helper reports that it started a load.
		if (startLoad) {
			mContactsOperationView.contactsLoading();
		}
	}

	@Override
	public void onContactsLoadSuccess() {
		// 必须保证调用顺序:1.StartLoad()--2.parseQwertyInputSearchContacts(null)--3.notify()
		ContactsHelper.getInstance().parseQwertyInputSearchContacts(null);// 转换输入转换树结构
		mContactsOperationView.contactsLoadSuccess();
		// The index is built from the helper's base contact list after the view has been told that
		// loading succeeded.
		ContactsIndexHelper.getInstance().praseContacts(ContactsHelper.getInstance().getBaseContacts());
	}

	@Override
	public void onContactsLoadFailed() {
		mContactsOperationView.contactsLoadFailed();
	}

	@Override
	public void onListItemClick(Contacts contacts, int position) {
		// Runs the search parse again with null input, as after loading, and then redraws the
		// list.
		ContactsHelper.getInstance().parseQwertyInputSearchContacts(null);
		mContactsOperationView.updateContactsList();
	}

	@Override
	public void onAddContactsSelected(Contacts contacts) {
		// A null contact is ignored, so neither list changes.
		if (contacts != null) {
			ContactsHelper.getInstance().addSelectedContacts(contacts);
			// Example: name X and phone 123 give X:DoctorCloudClinic:123. String.valueOf turns a
			// null name into the text null.
			strList.add(new StringBuilder(String.valueOf(contacts.getName())).append(":DoctorCloudClinic:").append(contacts.getPhoneNumber()).toString());
		}
	}

	@Override
	public void onRemoveContactsSelected(Contacts contacts) {
		if (contacts != null) {
			ContactsHelper.getInstance().removeSelectedContacts(contacts);
			// Built exactly as in onAddContactsSelected so that equals finds the entry.
			// ArrayList.remove drops only the first match, so a contact added twice leaves one
			// copy behind.
			strList.remove(new StringBuilder(String.valueOf(contacts.getName())).append(":DoctorCloudClinic:").append(contacts.getPhoneNumber()).toString());
		}
	}

	@Override
	public void onCheckItem(Contacts contacts) {
		// Only mode 1 opens a chat. In mode 0 a tap on an item does nothing here.
		if (type == 1) {
			// If the chat connection is down, a login is started with the stored account id before
			// the chat screen opens.
			if (!EMChatManager.getInstance().isConnected()) {
				Utils.loginByHuanxin(null, PrefController.getAccount().id, false);
			}
			// The contact id, name and avatar are passed to ChatActivity as extras.
			Intent intent = new Intent(new Intent(DoctorApplication
					.getDoctorContext(), ChatActivity.class).putExtra("userId", contacts.getId()).putExtra("name", contacts.getName()).putExtra("img", contacts.getAvatar()));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The add button replaces this screen with a mode-0 instance, which shows a back button
		// instead.
		if (v == tvActionBarRight) {
			fController.replaceFragment(new ContactFragment(0));
		}
	}
}
