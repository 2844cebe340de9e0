/*
 * Shows the device's own phone number, read from the telephony service, or a no-SIM notice when
 * none is available. It also offers a button that moves on to AddressListFriendFragment, which
 * matches the address book against the server. The layout is an action bar plus
 * add_addresslist_fragment, set through createContentView before the base onCreateView builds the
 * view.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.EProgressDialog;
import com.dorvivan.yiyuntong.R;

public class AddAddressListFragment extends BaseFragment {

	/**
	 * Created and shown only on the first call to showLoadingDialog. Later calls leave it as it
	 * is.
	 */
	private Dialog mLoadingDialog;
	@ViewInject(R.id.my_phpone)
	private TextView MyPhpone;
	@ViewInject(R.id.up_addresslist)
	private TextView upAddressList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.add_addresslist_fragment);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("添加通信录");

		String phoneNumber = getPhoneNumber();
		// getLine1Number can return null or an empty string, for example without a SIM or when the
		// number is not stored on it. Both cases fall to the notice.
		if (!"".equals(phoneNumber) && phoneNumber != null) {
			MyPhpone.setText("您的手机号码： " + phoneNumber);
		} else {

			MyPhpone.setText("没有检测到SIM卡");
		}
		upAddressList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps this screen for the contact-matching screen through the base class's
				// fController.
				fController.replaceFragment(new AddressListFriendFragment());
			}
		});

	}

	// 获取手机号码
	private String getPhoneNumber() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		// Reading the line number needs the phone-state permission.
		return mTelephonyMgr.getLine1Number();
	}

	@Override
	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new EProgressDialog(mContext);
			mLoadingDialog.show();
		}
	}

}
