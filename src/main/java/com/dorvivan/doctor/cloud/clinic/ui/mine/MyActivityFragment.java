/*
 * Lists the doctor's activities in an XListView with pull-to-refresh disabled and opens a detail
 * screen when a row is tapped. initView sets up the list and adapter and posts the first request
 * through loadData. Each row of the response's "data" array becomes a five-field map appended to
 * the adapter's dataSource. isLoading is set by onRefresh and onLoadMore and cleared by
 * onLoadFinish, which also resets the list's indicators. Item clicks are ignored while it is set.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.MyActivityAdapter;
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

public class MyActivityFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private FragmentController fController;
	private XListView mListView;
	private MyActivityAdapter mAdapter;
	private boolean isLoading;
	private View llLoading;
	private TextView tvNoContent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlistview, container, false);
		fController = new FragmentController(getActivity());
		initView(view);
		return view;
	}

	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		llLoading = view.findViewById(R.id.loading);
		// Pull-to-refresh is turned off for this list, while load-more keeps the list's own
		// setting.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new MyActivityAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		loadData("0");
		// The empty-state text is shown from the start and hidden only when a response brings at
		// least one row.
		tvNoContent.setVisibility(View.VISIBLE);
	}

	/**
	 * The request is posted without waiting for earlier ones. onFinish and onSuccess both call
	 * onLoadFinish, so the list's indicators are reset whatever the outcome.
	 */
	private void loadData(String itemId) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0237");
		params.put("doctor_id", PrefController.getAccount().id);
		
		params.put("union_id", "40");
		
		
		
		params.put("page", "0");
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				onLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				onLoadFinish();
				if (getActivity() != null && response != null
						&& !response.toString().isEmpty()) {
					if (response.optString("errcode").equals("0")) {
						JSONArray array = response.optJSONArray("data");
						if (array != null && array.length() > 0) {
							tvNoContent.setVisibility(View.GONE);
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.optJSONObject(i);
								String master = jo.optString("master");
								String start_time = jo.optString("start_time");
								String end_time = jo.optString("end_time");
								String site = jo.optString("site");
								String num = jo.optString("num");
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("master", master);
								map.put("start_time", start_time);
								map.put("end_time", end_time);
								map.put("site", site);
								map.put("num", num);
								
								// Rows are appended and never cleared here, so the adapter keeps
								// everything from earlier responses.
								mAdapter.dataSource.add(map);
							}
							mAdapter.notifyDataSetChanged();
						}else{
							// A successful response with no rows shows the empty-state text but
							// keeps any rows already in the adapter.
							tvNoContent.setVisibility(View.VISIBLE);
							tvNoContent.setText("最近无动医盟活动");
						}
					}else{
						ToastUtil.showToast(response.optString("msg"));
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks during a load are dropped, and rows whose id is 0 never open a detail.
		if(!isLoading){
			if (id != 0) {
				DynamicActivityDetailFragment detail = new DynamicActivityDetailFragment();
				Bundle args = new Bundle();
				// Type 2 makes the detail fragment use its activity layout and activity title.
				args.putInt("type", 2);
				detail.setArguments(args);
				fController.replaceFragment(detail);
			}
		}
	}
	@Override
	public void onRefresh() {
		isLoading = true;
		loadData("0");
	}

	@Override
	public void onLoadMore() {
		isLoading = true;
		// With 40 rows, 40 % 20 is 0, so load-more stays enabled. With 35 rows the remainder is
		// 15, so the footer is hidden and the data-loaded toast is shown.
		int totalCount = mAdapter.dataSource.size();
		// a partial page of 20 means everything is loaded
		if (totalCount % 20 != 0) {
			mListView.stopLoadMore();
			mListView.showFooterView(false);
			ToastUtil.showToast(R.string.data_loaded);
		} else {
			mListView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * Clears isLoading and hides both list indicators and the loading view, which re-enables item
	 * clicks.
	 */
	private void onLoadFinish() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
		isLoading = false;
		llLoading.setVisibility(View.GONE);
	}
}
