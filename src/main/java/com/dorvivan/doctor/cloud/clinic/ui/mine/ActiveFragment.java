/*
 * Shows a paged list of one union's activities, fetched with command 0237, with pull-to-refresh
 * and pull-to-load-more; tapping a row opens its detail in DynamicWebView. onCreateView restores
 * union_id and is_admin from the arguments and sets up the list. onResume then resets to page 0
 * with a fresh list and adapter and loads that page. Each response appends rows to activeList,
 * which the adapter shares, so refresh clears it first while load-more keeps it and requests the
 * next page. Both gestures wait three seconds on the handler before sending the request.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.annotation.SuppressLint;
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

/**
 * The constructor takes arguments, which the lint check for fragments flags. This annotation
 * silences that check. It also keeps them in the arguments Bundle, from which the framework's
 * re-created instance reads them.
 */
@SuppressLint("ValidFragment")
public class ActiveFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Zero-based page index sent to the server. It is set to 0 on resume and on refresh, and
	 * raised by one just before each load-more request.
	 */
	private int page = 0;
	private XListView mListView;
	private Handler handler;
	private ActiveFragmentAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter. It is only replaced together with a new
	 * adapter in onResume and is otherwise changed in place, followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> activeList;
	private String union_id;
	private TextView tvNoContent;
	/**
	 * Not used here except to pass it on, unchanged, to the detail screen.
	 */
	private String is_admin;

	public ActiveFragment() {
	}

	public ActiveFragment(String union_id, String is_admin) {
		this.union_id = union_id;
		this.is_admin = is_admin;
		Bundle args = new Bundle();
		args.putString("union_id", union_id);
		args.putString("is_admin", is_admin);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created on the thread that runs onCreateView, so the delayed refresh and load-more
		// runnables run on that same thread and may touch views.
		handler = new Handler();
		// Read back from the arguments because an instance re-created through the empty
		// constructor has both fields unset.
		union_id = getArguments().getString("union_id");
		is_admin = getArguments().getString("is_admin");
		View view = inflater.inflate(R.layout.xlistview, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including a return from the detail screen, starts over from page 0 with a
		// new list and adapter, so rows loaded earlier are dropped rather than duplicated.
		page = 0;
		activeList = new ArrayList<Map<String, String>>();
		mAdapter = new ActiveFragmentAdapter(getActivity(), activeList);
		mListView.setAdapter(mAdapter);
		loadData(page);
	}

	// 初始化控件
	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		mListView.setPullLoadEnable(true);
		mListView.setFooterDividersEnabled(false);
		// This fragment receives both the refresh and load-more gestures and the row taps.
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Sends the given page with "id" fixed at "0". Rows are only ever appended, so a caller
	 * starting over must clear activeList first.
	 */
	private void loadData(int page) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0237");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("page", page + "");
		params.put("union_id", union_id);
		params.put("id", "0");
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the list's refresh and load-more indicators whatever the outcome,
				// including a failed request. onSuccess stops them as well.
				onLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				onLoadFinish();
				Log.i("info", "response=活动=>" + response);
				// By the time the reply arrives the fragment may be detached, shown by getActivity
				// returning null. In that case the views are left alone.
				if (getActivity() == null || response == null
						|| response.toString().isEmpty()) {
					return;
				}
				// errcode "0" means success. Any other value shows the server's msg in a toast.
				if (response.optString("errcode").equals("0")) {
					JSONArray data = response.optJSONArray("data");
					// A non-empty page shows the list and hides the placeholder. An empty page
					// shows the placeholder only if nothing was loaded before, so an empty later
					// page, such as page 3 after rows from pages 0 to 2, keeps the earlier rows on
					// screen.
					if (data != null && data.length() > 0) {
						mListView.setVisibility(View.VISIBLE);
						tvNoContent.setVisibility(View.GONE);
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.optJSONObject(i);

							// Each field is copied under its JSON key. optString yields an empty
							// string for a missing field, so the adapter never receives null
							// values.
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", item.optString("id"));
							map.put("title", item.optString("title"));
							map.put("content", item.optString("content"));
							map.put("doctor_name",
									item.optString("doctor_name"));
							map.put("doctor_id", item.optString("doctor_id"));
							map.put("img", item.optString("img"));
							map.put("pass_time", item.optString("pass_time"));
							map.put("create_time",
									item.optString("create_time"));
							map.put("master", item.optString("master"));
							map.put("start_time", item.optString("start_time"));
							map.put("end_time", item.optString("end_time"));
							map.put("site", item.optString("site"));
							map.put("num", item.optString("num"));
							map.put("max_num", item.optString("max_num"));

							activeList.add(map);
						}
						mAdapter.notifyDataSetChanged();
					}else{
						if (activeList.size() <= 0) {
							mListView.setVisibility(View.GONE);
							tvNoContent.setVisibility(View.VISIBLE);
							 tvNoContent.setText("最近无医盟活动");
						}
					}
				} else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}

		});
	}

	@Override
	public void onRefresh() {
		// Load-more is turned off while a refresh is pending so the two gestures cannot overlap.
		// It is turned back on in the runnable right after the request is sent, not when the reply
		// comes back.
		mListView.setPullLoadEnable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing and notifying before the request removes the old rows at once, so the
				// reply's page 0 rows are not appended after them.
				activeList.clear();
				mAdapter.notifyDataSetChanged();
				page = 0;
				loadData(page);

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
				// Pre-increment, so the first load-more after page 0 requests page 1, and page
				// keeps that value afterwards.
				loadData(++page);

				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullRefreshEnable(true);
			}
		}, 3000);
	}

	/**
	 * Also hides the list footer after every load.
	 */
	private void onLoadFinish() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击 进入详情
		Intent intent = new Intent(getActivity(), DynamicWebView.class);
		// Click positions are one higher than activeList indices: position 1 maps to
		// activeList.get(0).
		intent.putExtra("id", activeList.get(position - 1).get("id"));
		intent.putExtra("union_id", union_id);
		intent.putExtra("is_admin", is_admin);
		intent.putExtra("type", DynamicWebView.TYPE_ACTIVITY);// 1是活动
		startActivity(intent);
	}
}
