/*
 * Lists the doctor's discussion groups and opens a group chat when one is tapped. onViewCreated
 * sets the title, attaches a TalkGroupAdapter, installs the click handler and then requests the
 * groups for the logged-in doctor's id. A successful response replaces the adapter's dataSource
 * and refreshes the list. A loading dialog covers the request and is closed in onFinish. Each
 * click reads the group at the tapped position from the adapter, so it depends on the data from
 * the last successful load.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.TalkGroupModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.TalkGroupAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讨论组：列出医生的讨论组（cmd 0247），点一个进入它的群聊。
 */
public class TalkFragment extends BaseFragment {

	@ViewInject(R.id.lv_talk_group)
	private ListView mListView;

	private TalkGroupAdapter mAdapter;
	private Gson gson = new Gson();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_talk);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("讨论组");
		mAdapter = new TalkGroupAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped group supplies the id and the name shown as receiver. The avatar
				// extra is left empty and messageRelation is a fixed marker string.
				TalkGroupModel.Data group = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", group.group_id);
				intent.putExtra("receiverName", group.name);
				intent.putExtra("receiverHeadImg", "");
				intent.putExtra("messageRelation", "CHATTYPE_GROUP");
				startActivity(intent);
			}
		});
		loadGroups();
	}

	private void loadGroups() {
		RequestParams params = new RequestParams();
		params.put(Contants.CMD, Contants.GET_TALK_GRUOUP);
		params.put(Contants.DOCTOR_ID, PrefController.getAccount().id);
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog is closed on either
				// path.
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The fragment may have been detached while the request ran. Then getActivity() is
				// null and nothing is touched.
				if (getActivity() == null || response == null) {
					return;
				}
				// Any error code other than "0" shows the server's message and leaves the old list
				// in place.
				if (!response.optString(Contants.ERROR_CODE).equals("0")) {
					ToastUtil.showToast(response.optString(Contants.MSG));
					return;
				}
				// Cleared before parsing, so a successful response without a data array empties
				// the list.
				mAdapter.dataSource.clear();
				JSONArray data = response.optJSONArray(Contants.DATA);
				if (data != null) {
					for (int i = 0; i < data.length(); i++) {
						// Each element is turned back into a JSON string and parsed by Gson into a
						// TalkGroupModel.Data.
						mAdapter.dataSource.add(gson.fromJson(data.optJSONObject(i)
								.toString(), TalkGroupModel.Data.class));
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
