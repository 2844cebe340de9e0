/*
 * Lets the doctor send a friend request with a short reason. newInstance stores the target
 * DoctorFriendModel and a type flag in the arguments. onViewCreated reads them back and wires the
 * action-bar "submit" button to sendData. sendData posts command "0412" with the user's id, a
 * friend_id chosen by type, and the typed reason, then toasts the server's message.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFriendFragment extends BaseFragment{
	@ViewInject(R.id.et_applyFriend)
	private EditText etApplyFriend;
	
	private int type;
	private DoctorFriendModel model;
	
	/**
	 * The keys "model" and "Type" must match the reads in onViewCreated. The model travels as a
	 * Serializable inside the Bundle.
	 */
	public static ApplyFriendFragment newInstance(DoctorFriendModel model, int type){
		ApplyFriendFragment fragment = new ApplyFriendFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		bundle.putInt("Type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers the action-bar and body layouts before the base onCreateView builds and
		// returns the view.
		createContentView(R.layout.actionbar, R.layout.fragment_apply_friend);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("申请添加好友");
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText("提交");
		
		Bundle bundle = getArguments();
		type = bundle.getInt("Type");
		// A model is expected; the log call below dereferences it, so a missing "model" argument
		// fails here.
		model = (DoctorFriendModel) bundle.getSerializable("model");
		Log.i("==========<<<<<<", model.doctor_name + model.doctor_id);
		tvActionBarRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled after one tap so the request cannot be sent twice. The
				// confirmation toast shows at once, without waiting for the reply.
				sendData();
				tvActionBarRight.setEnabled(false);
				ToastUtil.showToast("申请已发送，待对方确认申请");
			}
		});
	}

	public void sendData(){
		RequestParams params = new RequestParams();
		params.put("cmd", "0412");
		params.put("doctor_id", PrefController.getAccount().id);
		// Type 1 sends the model's doctor_id and type 2 sends its id. Any other value sends no
		// friend_id.
		if (type == 1) {
			params.put("friend_id", model.doctor_id);
		}else if(type == 2){
			params.put("friend_id", model.id);
		}
		// The reason is sent as typed and may be an empty string.
		params.put("cause", etApplyFriend.getText().toString());
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (mContext == null || response == null || response.toString().isEmpty())
					return;
				if (response.optString("errcode").equals("0")) {
					try {
						// getString throws if "msg" is absent; the exception is caught and
						// printed, so no toast appears in that case.
						String msg = response.getString("msg");
						ToastUtil.showToast("" + msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}});
	}

}
