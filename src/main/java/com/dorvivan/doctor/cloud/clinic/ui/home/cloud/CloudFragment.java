/*
 * Shows a list of messages for the logged-in doctor and opens a chat screen for a tapped row. Once
 * the view exists, a list is built and handed to CloudAdapter. Then loadMyMsg posts a request with
 * the doctor's account id. On a success reply the parsed data replaces the list's contents in
 * place, so the adapter, which holds the same list object, redraws. Tapping a row reconnects chat
 * if needed and passes the row's user id, name and avatar tag to ChatActivity.
 */
package com.dorvivan.doctor.cloud.clinic.ui.home.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.adapters.CloudAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.ui.message.models.MsgModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CloudFragment extends BaseFragment {

	private ListView lvReception;
	private CloudAdapter adapter;

	/**
	 * Shared with the adapter, so it must be refilled in place, never reassigned, or the adapter
	 * would keep drawing the old list.
	 */
	private List<MsgModel.MSGData> msgs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.cloud_reception);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lvReception = (ListView) view.findViewById(R.id.lvReception);
		tvTitle.setText(R.string.cloud_reception_msg);
		msgs = new ArrayList<MsgModel.MSGData>();
		adapter = new CloudAdapter(getActivity(), msgs);
		lvReception.setAdapter(adapter);
		lvReception.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the chat client is not connected, a login with the account id is started
				// before the chat screen opens.
				if (!EMChatManager.getInstance().isConnected()) {
					Utils.loginByHuanxin(null, PrefController.getAccount().id,
							false);
				}
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The user id and avatar come from view tags on the tapped row, not from msgs, so
				// these extras are only as right as the tags on that row.
				TextView tView = (TextView) view.findViewById(R.id.tvName);
				intent.putExtra("userId", (String) tView.getTag());
				intent.putExtra("name", tView.getText().toString());
				intent.putExtra("img", (String) view.findViewById(R.id.avatar).getTag());
				startActivity(intent);
			}
		});
		loadMyMsg();
	}

	private void loadMyMsg() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0219");
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					try {
						// Any other errcode leaves the list as it was. A missing errcode key
						// throws JSONException, which is caught and only logged.
						if (response.getString("errcode").equals("0")) {
							MsgModel model = new Gson().fromJson(response.toString(), MsgModel.class);
							// Clearing before adding replaces rather than appends, so a repeated
							// load shows each message once.
							msgs.clear();
							msgs.addAll(model.getData());
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
