/*
 * Shows a paged list of alliance activities from the server, with pull-to-refresh and
 * pull-to-load-more. initView binds the adapter to activeList and requests page 0. loadData posts
 * command "0237" and appends each returned item to activeList as a string map; the adapter and
 * onItemClick both read that list. Refresh and load-more each wait three seconds on the Handler
 * before calling loadData, and refresh first clears the list and resets page. Tapping a row opens
 * DynamicWebView with that row's id.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.DynamicWebView;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.ActiveFragmentAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllianceActivityFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mListView;
	private TextView tvNoContent;
	/**
	 * The adapter is given this same list instance, so rows are changed in place and followed by
	 * notifyDataSetChanged instead of being replaced.
	 */
	private List<Map<String, String>> activeList = new ArrayList<Map<String,String>>();
	private ActiveFragmentAdapter mAdapter;
	private int page = 0;
	private Handler handler;
	private String union_id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created on the UI thread, so the delayed runnables in onRefresh and onLoadMore run there
		// and may touch views.
		handler = new Handler();
		View view = inflater.inflate(R.layout.xlistview, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		mListView.setPullLoadEnable(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new ActiveFragmentAdapter(getActivity(), activeList);
		mListView.setAdapter(mAdapter);
		activeList.clear();
		mAdapter.notifyDataSetChanged();
		page = 0;
		loadData(page);
	}
	
	private void loadData(int page) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0237");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("page", "" + page);
		params.put("id", "-1");
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs when the request ends, whether it succeeded or failed, so the pull
				// indicators are stopped on errors too.
				onLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				onLoadFinish();
				Log.i("info", "response=活动=>" + response);
				// Returns early when the fragment is detached or the body is empty, because the
				// code below touches views.
				if (getActivity() == null || response == null || response.toString().isEmpty())
					return;
				if (response.optString("errcode").equals("0")) {
					JSONArray data = response.optJSONArray("data");
					if (data != null && data.length() > 0) {
						mListView.setVisibility(View.VISIBLE);
						tvNoContent.setVisibility(View.GONE);
					}else{
						// If an empty page arrives while rows already exist, a later page ran dry
						// and the list is kept. The empty-state text replaces the list only when
						// nothing has loaded.
						if (activeList.size() > 0) {
							return;
						}else{
							mListView.setVisibility(View.GONE);
							tvNoContent.setVisibility(View.VISIBLE);
							tvNoContent.setText("最近无医盟活动");
							return;
						}
					}
					
					// optString turns a missing key into an empty string instead of throwing. Rows
					// are appended, so page 1 lands after page 0.
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.optJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", item.optString("id"));
						map.put("title", item.optString("title"));
						map.put("content", item.optString("content"));
						map.put("doctor_name", item.optString("doctor_name"));
						map.put("doctor_id", item.optString("doctor_id"));
						map.put("img", item.optString("img"));
						map.put("pass_time", item.optString("pass_time"));
						map.put("create_time", item.optString("create_time"));
						map.put("master", item.optString("master"));
						map.put("start_time", item.optString("start_time"));
						map.put("end_time", item.optString("end_time"));
						map.put("site", item.optString("site"));
						map.put("num", item.optString("num"));
						map.put("max_num", item.optString("max_num"));
						activeList.add(map);
					}
					mAdapter.notifyDataSetChanged();
				}else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}});
	}

	@Override
	public void onRefresh() {
		// Load-more is off while the refresh is pending, so the two delayed loads cannot overlap.
		mListView.setPullLoadEnable(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				activeList.clear();
				mAdapter.notifyDataSetChanged();
				page = 0;
				loadData(page);
				// These stop calls run as soon as the request is queued, not when it returns;
				// onLoadFinish stops them again on response.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(true);
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {
		mListView.setPullRefreshEnable(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Pre-increment, so after the initial page 0 the first load-more asks for page 1.
				loadData(++page);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullRefreshEnable(true);
			}
		}, 3000);
	}
	
	private void onLoadFinish(){
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DynamicWebView.class);
		// The click position is one ahead of activeList (position 1 is index 0), so one is
		// subtracted before the row's id is read.
		intent.putExtra("id", activeList.get(position - 1).get("id"));
		intent.putExtra("type", DynamicWebView.TYPE_ACTIVITY);
		startActivity(intent);
	}
}
