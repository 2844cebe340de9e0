/*
 * Shows a paged list of alliance news items, with pull-to-refresh and load-more. It works like a
 * plain list fragment, but the rows live in the adapter's own dataSource. loadData posts command
 * "0224" with page and union_id and appends each returned item as a string map to dataSource.
 * Refresh clears dataSource and resets page; load-more advances page. Both run after a
 * three-second delay on the Handler. A tap opens DynamicWebView in its news mode for the tapped
 * row's id.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.DynamicWebView;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.AllicaneDynamicAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllianceDynamic extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	
	private XListView mListView;
	private AllicaneDynamicAdapter mAdapter;
	private Handler handler;
	private FragmentController fController;
	private boolean isLoading;
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	private DynamicModel model;
	private View llLoading;
	private TextView tvNoContent;
	private String union_id;
	/**
	 * Zero-based page index sent to the server; refresh resets it to 0 and load-more
	 * pre-increments it.
	 */
	private int page = 0;
	private int type;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlistview, container, false);
		fController = new FragmentController(getActivity());
		initView(view);
		return view;
	}
	
	private void initView(View view){
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		llLoading = view.findViewById(R.id.loading);
		// Created during onCreateView on the UI thread, so the delayed runnables below may update
		// the list.
		handler = new Handler();
		mListView.setPullLoadEnable(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new AllicaneDynamicAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		page = 0;
		loadData(page);
	}
	
	private void loadData(int page) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0224");
		params.put("doctor_id", PrefController.getAccount().id);
		// The page goes out as a string, for example "0" on the first load.
		params.put("page", "" + page);
		params.put("union_id", "1");
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFinish() {
				// Only the base handling runs here, so the list's refresh and footer states are
				// reset only by the stop calls in the runnables.
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Returns early when the fragment is detached or the body is empty.
				if (getActivity() == null || response == null || response.toString().isEmpty())
					return;
				if (response.optString("errcode").equals("0")) {
					JSONArray data = response.optJSONArray("data");
					// A non-empty page skips this block and falls through to the copy loop.
					if (data != null && data.length() > 0) {
					}else{
						// An empty later page keeps the rows already shown. The empty-state text
						// appears only when dataSource has no rows at all.
						if (mAdapter.dataSource.size() > 0) {
							return;
						}else{
							mListView.setVisibility(View.GONE);
							tvNoContent.setVisibility(View.VISIBLE);
							tvNoContent.setText("最近无动态");
							return;
						}
					}
					
					// Each item's fields are copied with optString, so a missing key becomes "".
					// Rows are appended after earlier pages.
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.optJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", item.optString("id"));
						map.put("title", item.optString("title"));
						map.put("content", item.optString("content"));
						map.put("pass_time", item.optString("pass_time"));
						map.put("user_name", item.optString("user_name"));
						map.put("img", item.optString("img"));
						mAdapter.dataSource.add(map);
					}
					mAdapter.notifyDataSetChanged();
				}else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}});
	}

	@Override
	public void onRefresh() {
		// Load-more is turned off until the delayed refresh has run, so a refresh and a load-more
		// cannot both be pending.
		mListView.setPullLoadEnable(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAdapter.dataSource.clear();
				mAdapter.notifyDataSetChanged();
				page = 0;
				loadData(page);
				// Runs right after the request is queued, not after the reply arrives.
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
				// Page is advanced before the call, so the first load-more requests page 1.
				loadData(++page);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullRefreshEnable(true);
			}
		}, 3000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DynamicWebView.class);
		// Position 1 maps to dataSource index 0, so one is subtracted to reach the tapped row.
		intent.putExtra("id", (String) mAdapter.dataSource.get(position - 1).get("id"));
		intent.putExtra("type", DynamicWebView.TYPE_DYNAMIC);
		startActivity(intent);
	}
}
