/*
 * Lists patients waiting for a video consultation with the logged-in doctor and lets the doctor
 * call one by tapping a row. getResponse posts the doctor's id. A success reply with entries
 * refills datas, which the VideoAdapter shares, and also adds one avatar-and-name view per entry
 * to the llWaitForVideo row through addHorView. Any empty, failed or unparsable reply hides the
 * list. The parsed model is kept so the history action in the action bar can hand its old data to
 * VideoHistoryFragment.
 */
package com.dorvivan.doctor.cloud.clinic.ui.home.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.VideoAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.VideoCallActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.VideoDataModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class VideoFragment extends BaseFragment {

	private LinearLayout llWaitForVideo;
	private ListView lvWaitForVideo;
	private VideoAdapter adapter;
	private List<VideoDataModel.VideoData> datas;
	/**
	 * Null until a success reply arrives; onClick relies on that to pass null history.
	 */
	private VideoDataModel model;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.video_reception);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.video_reception);
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText(getString(R.string.history));
		Utils.textViewNullDrawable(tvActionBarRight);
		// The fragment itself handles this click in onClick below.
		tvActionBarRight.setOnClickListener(this);

		llWaitForVideo = (LinearLayout) view.findViewById(R.id.llWaitForVideo);
		lvWaitForVideo = (ListView) view.findViewById(R.id.lvWaitForVideo);
		datas = new ArrayList<VideoDataModel.VideoData>();
		adapter = new VideoAdapter(getActivity(), datas);
		lvWaitForVideo.setAdapter(adapter);
		lvWaitForVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts a chat login with the account id when not connected, before the call
				// screen opens.
				if (!EMChatManager.getInstance().isConnected()) {
					Utils.loginByHuanxin(null, PrefController.getAccount().id,
							false);
				}
				// The callee name is "user" plus the tag on the row's tvName view, so a tag of
				// "42" dials "user42".
				startActivity(new Intent(getActivity(), VideoCallActivity.class)
						.putExtra("isComingCall", false).putExtra("username",
								"user" + (String) view.findViewById(R.id.tvName).getTag()));
			}
		});

		getResponse();
	}

	private void getResponse() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0215");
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
						if (response.getString("errcode").equals("0")) {
							model = new Gson().fromJson(response.toString(),
									VideoDataModel.class);
							// A null or empty data list hides the list, while datas and the
							// horizontal views keep whatever they held.
							if (model.getData() != null
									&& model.getData().size() != 0) {
								lvWaitForVideo.setVisibility(View.VISIBLE);
								datas.clear();
								datas.addAll(model.getData());
								adapter.notifyDataSetChanged();
								// Runs after datas is refilled, since addHorView builds its views
								// from datas.
								addHorView();
							} else {
								lvWaitForVideo.setVisibility(View.GONE);
							}

						} else {
							lvWaitForVideo.setVisibility(View.GONE);
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (Exception e) {
						// Any exception, including a missing errcode or msg key, hides the list
						// and is only logged.
						lvWaitForVideo.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
					lvWaitForVideo.setVisibility(View.GONE);
				}
			}
		});
	}

	private void addHorView() {
		// Each entry gets its own inflated wait_item. The uid goes in the name view's tag, and the
		// image name is appended to the image path prefix.
		for (VideoDataModel.VideoData data : datas) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.wait_item, null);
			CircleImageView avatar = (CircleImageView) view
					.findViewById(R.id.avatar);
			ImageLoader.getInstance().displayImage(
					"http://img.clinic.example/v1/tfs/" + data.img, avatar);
			TextView tView = (TextView) view.findViewById(R.id.tvName);
			tView.setText(data.username);
			tView.setTag(data.uid);
			llWaitForVideo.addView(view);
		}

	}

	@Override
	public void onClick(View v) {
		// Before the first success reply model is null, so the history screen gets null and hides
		// its list.
		if (v == tvActionBarRight) {
			fController.replaceFragment(new VideoHistoryFragment(model == null
					? null : model.getOld_data()));
		}
		// Called for every click, so the base class still sees clicks on its own views.
		super.onClick(v);
	}
}
