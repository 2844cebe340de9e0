/*
 * Lists income and expense records of one kind, chosen by type, in a list that supports load-more
 * but not pull-to-refresh. initView requests the records with command "0230". The response handler
 * appends each record's status, time, amounts and info to the adapter's dataSource. isLoading
 * decides whether the full-screen loading view appears: it shows on the first load and stays
 * hidden for loads started by the list gestures. onLoadFinish clears the flag and the indicators
 * once a request ends.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.BenefitAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * type comes from the constructor, which also keeps it in the arguments Bundle for the
 * framework's re-created instance. The ValidFragment lint check is silenced for this.
 */
@SuppressLint("ValidFragment")
public class BenefitFragment extends Fragment implements XListView.IXListViewListener{
	
	private XListView mListView;
	private BenefitAdapter mAdapter;
	private boolean isLoading;
	private View llLoading;
	private TextView tvNoContent;
	private int type;
	
	/**
	 * The framework re-creates fragments through this no-argument constructor; type is then
	 * restored from the arguments.
	 */
	public BenefitFragment() {
	}

	public BenefitFragment(int type) {
		super();
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reading type from the arguments rather than the field keeps it correct after
		// re-creation, when only the no-argument constructor ran.
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.xlistview, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		llLoading = view.findViewById(R.id.loading);
		// Pull-to-refresh is off, so onRefresh fires only if something else turns it back on.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new BenefitAdapter();
		mListView.setAdapter(mAdapter);
		loadData("0");
	}
	
	private void loadData(String pageid) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0230");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("type", type);
		
		// The first load has isLoading false and shows the loading view. Gesture-driven loads set
		// the flag first and keep that view hidden.
		if (isLoading) {
			llLoading.setVisibility(View.GONE);
		}else {
			llLoading.setVisibility(View.VISIBLE);
		}
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so isLoading is always cleared and the
				// loading view hidden.
				onLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				onLoadFinish();
				if (getActivity() == null || response == null || response.toString().isEmpty())
					return;
				if (response.optString("errcode").equals("0")) {
					JSONArray data = response.optJSONArray("data");
					if (data != null && data.length() > 0) {
						tvNoContent.setVisibility(View.GONE);
					}else{
						// An empty data array shows the empty-state text and stops before the
						// loop.
						tvNoContent.setVisibility(View.VISIBLE);
						tvNoContent.setText("最近无收支明细");
						return;
					}
					
					// Missing fields become "" through optString, and each record is appended to
					// dataSource.
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.optJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("status", item.optString("status"));
						map.put("create_time", item.optString("create_time"));
						map.put("income", item.optString("income"));
						map.put("info", item.optString("info"));
						map.put("user_price", item.optString("user_price"));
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
		// Marks the load as gesture-driven, so loadData keeps the full-screen loading view hidden.
		isLoading = true;
		loadData("0");
	}

	@Override
	public void onLoadMore() {
		isLoading = true;
		// Pages are taken as 20 rows. For example, 35 rows gives 35 % 20 = 15, so loading stops
		// and the "all loaded" toast shows. 40 rows gives 0, so load-more stays enabled, and so
		// does an empty list.
		int totalCount = mAdapter.dataSource.size();
		if(totalCount % 20 != 0){//判断数据是否符合分页
			mListView.stopLoadMore();
			mListView.showFooterView(false);
			ToastUtil.showToast(R.string.data_loaded);
		}else{
			mListView.setPullLoadEnable(true);
		}
	}
	
	private void onLoadFinish(){
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
		// Resetting the flag lets the next initial-style load show the loading view again.
		isLoading = false;
		llLoading.setVisibility(View.GONE);
	}
}
