/*
 * The entry screen for adding friends. It sets the title and, when the address-book row is tapped,
 * replaces itself with the screen that shows the device's phone number. newInstance only calls the
 * no-argument constructor, so the fragment carries no arguments.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.yiyuntong.R;

public class AddFriendFragment extends BaseFragment {
	
	@ViewInject(R.id.add_address_list)
	private RelativeLayout rlAddAddress;
	

	public static AddFriendFragment newInstance() {
		AddFriendFragment fragment = new AddFriendFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.add_friend_fragment);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("添加好友");

		// rlAddAddress is read here, after super.onViewCreated, and is expected to be injected by
		// then.
		rlAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fController.replaceFragment(new AddAddressListFragment());
			}
		});

	}
}
