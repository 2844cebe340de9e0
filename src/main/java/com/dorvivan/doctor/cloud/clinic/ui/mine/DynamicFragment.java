/*
 * Shows a paged, pull-to-refresh list of dynamics in an XListView and opens a tapped entry in
 * DynamicWebView. The constructors store type, union_id and is_admin in the arguments, and
 * onCreateView reads them back. Every resume starts again from page 0 with an empty adapter.
 * loadData posts the page request and appends the returned rows to the adapter's dataSource.
 * Refresh and load-more wait 3000 ms on the shared Handler, then call loadData with a reset or
 * incremented page. onLoadFinish resets the list's loading indicators after each response.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.DynamicWebView;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.PublishAdapter;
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

/**
 * The lint check is suppressed because this fragment is built through the constructors below,
 * which keep their values in the arguments for the framework's re-created instance.
 */
@SuppressLint("ValidFragment")
public class DynamicFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private FragmentController fController;
	private XListView mListView;
	private PublishAdapter mAdapter;
	private boolean isLoading;
	private View llLoading;
	private TextView tvNoContent;
	/**
	 * Zero-based page index sent to the server; refresh and resume set it back to 0, and load-more
	 * raises it by one.
	 */
	private int page=0;
	private int type;
	/**
	 * Created in onCreateView and used only to delay refresh and load-more by 3000 ms.
	 */
	private Handler handler;
	/**
	 * Sent with every request and forwarded, with is_admin, to DynamicWebView when an item is
	 * clicked.
	 */
	private String union_id;
	private String is_admin;
	
	
	/**
	 * The framework uses this constructor when it re-creates the fragment; the values then come
	 * back from the stored arguments.
	 */
	public DynamicFragment(){
	}
	/**
	 * Only "type" is stored here, so onCreateView later reads null for union_id and is_admin.
	 */
	public DynamicFragment(int type){
		this.type=type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	public DynamicFragment(String union_id,String is_admin){
		this.union_id=union_id;
		this.is_admin=is_admin;
		Bundle args = new Bundle();
		args.putString("union_id", union_id);
		args.putString("is_admin", is_admin);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler=new Handler();
		// Reading the values from the arguments rather than the fields makes a re-created instance
		// behave like the original. A key that is absent gives 0 for type and null for the
		// strings.
		type=getArguments().getInt("type");
		union_id=getArguments().getString("union_id");
		is_admin=getArguments().getString("is_admin");
		View view = inflater.inflate(R.layout.xlistview, container, false);
		fController = new FragmentController(getActivity());
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the page, the adapter and its data before loading means that returning to this
		// screen shows page 0 again rather than appending a duplicate copy of it.
		page=0;
		mAdapter.dataSource.clear();
		mAdapter = new PublishAdapter(getActivity(),type);
		mListView.setAdapter(mAdapter);
		loadData(page);
	}
	
	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		llLoading = view.findViewById(R.id.loading);
		mListView.setPullLoadEnable(true);
		//去掉底部分割线
		mListView.setFooterDividersEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new PublishAdapter(getActivity(),type);
		mListView.setAdapter(mAdapter);
		// The first page is loaded by onResume, which always follows.
	}

	/**
	 * The page is passed in so that each caller sets it first. Rows are only ever appended;
	 * clearing the list is left to onResume and onRefresh.
	 */
	private void loadData(final int page) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0236");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("page", page+"");
		params.put("union_id", union_id);
		params.put("trends_id", "");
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
				// Skips the update once the fragment is detached, because a late response could
				// otherwise touch views of a closed screen.
				if (getActivity() != null && response != null
						&& !response.toString().isEmpty()) {
					if (response.optString("errcode").equals("0")) {
						JSONArray array = response.optJSONArray("data");
						if (array != null && array.length() > 0) {
							mListView.setVisibility(View.VISIBLE);
							tvNoContent.setVisibility(View.GONE);
							for (int i = 0; i < array.length(); i++) {
								// optString returns an empty string for a missing key, so each map
								// always holds all six keys.
								JSONObject jo = array.optJSONObject(i);
								String id = jo.optString("id");
								String title = jo.optString("title");
								String content = jo.optString("content");
								String create_time = jo.optString("create_time");
								String user_name = jo.optString("user_name");
								String img = jo.optString("img");
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", id);
								map.put("title", title);
								map.put("content", content);
								map.put("create_time", create_time);
								map.put("user_name", user_name);
								map.put("img", img);
								
								mAdapter.dataSource.add(map);
							}
							mAdapter.notifyDataSetChanged();
						}else{
							// An empty page hides the list only when nothing is loaded yet. For
							// example, an empty page 3 after 40 loaded rows leaves those rows on
							// screen.
							if(mAdapter.dataSource.size()<=0){
								mListView.setVisibility(View.GONE);
								tvNoContent.setVisibility(View.VISIBLE);
								tvNoContent.setText("最近无动态");
							}
						}
					}else{
						ToastUtil.showToast(response.optString("msg"));
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Load-more is disabled for the 3000 ms wait, so a load-more cannot run between the clear
		// and the reload.
		mListView.setPullLoadEnable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter.dataSource.clear();
				mAdapter.notifyDataSetChanged();
				page=0;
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
				// The pre-increment updates the field before the call, so a list on page 0
				// requests page 1 and keeps 1 for the next load-more.
				loadData(++page);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullRefreshEnable(true);
			}
		}, 3000);
	}
	
	private void onLoadFinish() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
		isLoading = false;
		llLoading.setVisibility(View.GONE);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is offset by the list header
		Intent intent = new Intent(getActivity(),DynamicWebView.class);
		// Position 1, the first row under the header, reads dataSource index 0.
		intent.putExtra("id", (String) mAdapter.dataSource.get(position-1).get("id"));
		intent.putExtra("is_admin", is_admin);
		intent.putExtra("union_id", union_id);
		intent.putExtra("type", DynamicWebView.TYPE_DYNAMIC);
		startActivity(intent);
	}
}
