/*
 * Lists groups page by page in a pull-to-refresh list, with the request command chosen by the type
 * given to the constructor. Each reply's rows are parsed and appended to the adapter's list, and
 * start records the last page that loaded. A pull-down clears the list and reloads page 0, and a
 * pull-up asks for start + 1; both wait three seconds first. Tapping a row opens that group's
 * detail screen.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.dorvivan.doctor.cloud.clinic.model.AllianceModel;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter.AllianceListAdpter;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的/全部 医盟集团列表
 */
@SuppressLint("ValidFragment")
public class AllianceListFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Chooses the request command: 0 sends 0205, 1 sends 0211, and any other value sends no cmd.
	 */
	private int type;
	
	/**
	 * 列表
	 */
	private XListView mListView;
	/**
	 * 列表适配器
	 */
	private AllianceListAdpter mAdapter;
	/**
	 * 用来控制加载更多的变量
	 */
	private int start = 0;
	/**
	 * 用来刷新
	 */
	private Handler handler;
	/**
	 * Parses the date fields of each row in this format.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	private FragmentController fController;
	/**
	 * loading
	 */
	private View llLoading;
	/**
	 * 无内容提示
	 */
	private TextView tvNoContent;
	
	public AllianceListFragment(int type) {
		// The type is held only in this field, not in the fragment arguments.
		this.type = type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlistview, container, false);
		fController = new FragmentController(getActivity());
		initView(view);
		return view;
	}

	/**
	 * 加载全部医盟和我的医盟数据
	 * 
	 * @param pageid
	 *            加载页
	 */
	public void loadData(String pageid) {
		RequestParams params = new RequestParams();
		if(type == 0) {
			params.put("cmd", "0205");			
		}else if(type == 1) {
			params.put("cmd", "0211");			
		}
		params.put("doctor_id",PrefController.getAccount().id);
		// pageid always comes from String.valueOf of an int here, so the parseInt below gets a
		// number.
		params.put("page", pageid);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response); 
				if (getActivity() == null || response == null || response.toString().isEmpty()) {
					return;
				}
				Log.i("info", "response=医盟=>" + response);
				if(response.optString("errcode").equals("0")) {
					// start moves only when a reply succeeds, so a failed load-more asks for the
					// same page again next time.
					start = Integer.parseInt(pageid);
					JSONArray data = response.optJSONArray("data");
					// Rows are appended, never replaced; a refresh empties the list before it
					// sends its request.
					if(data != null && !data.toString().isEmpty()) {
						for(int i = 0; i < data.length(); i++) {
							AllianceModel model = gson.fromJson(data.optJSONObject(i).toString(), AllianceModel.class);
							// A row that Gson turns into null is skipped.
							if(model != null) {
								mAdapter.dataSource.add(model);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
					// The empty hint appears only when no rows exist at all after a successful
					// reply. The list stays shown under it, so that it can be pulled to refresh.
					tvNoContent.setVisibility(mAdapter.dataSource.size() <= 0 ? View.VISIBLE : View.GONE);
				} else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});
	}

	/**
	 * 初始化控件 监听事件
	 */
	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		llLoading = view.findViewById(R.id.loading);
		mListView.setOnItemClickListener(this);
		handler = new Handler();
		mAdapter = new AllianceListAdpter(getActivity(), type);
		mListView.setAdapter(mAdapter);
		// The first page loads as soon as the view is built, with start at 0.
		loadData(String.valueOf(start));
		setPullListener();
	}

	/**
	 * 设置列表的上拉加载更多 刷新监听事件
	 */
	private void setPullListener() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			//下拉刷新时调用
			@Override
			public void onRefresh() {
				// Load-more is turned off during the refresh wait, so a pull-up cannot start in
				// that window.
				mListView.setPullLoadEnable(false);
				handler.postDelayed(new Runnable() {
					public void run() {
						// Clearing first means the rows of page 0 replace the old list instead of
						// adding to it.
						mAdapter.dataSource.clear();
						mAdapter.notifyDataSetChanged();
						start = 0;
						loadData(String.valueOf(start));
						// The spinners stop as soon as the request is sent, not when its reply
						// arrives.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setPullLoadEnable(true);
					}
				}, 3000);
			}
			//上拉加载更多时调用
			@Override
			public void onLoadMore() {
				// Refresh is turned off during the load-more wait, in the same way as in
				// onRefresh.
				mListView.setPullRefreshEnable(false);
				handler.postDelayed(new Runnable() {
					public void run() {
						// The next page is asked for, so after page 0 it requests 1. start
						// advances only when that reply succeeds.
						loadData(String.valueOf(start + 1));
						mAdapter.dataSource.size();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setPullRefreshEnable(true);
					}
				}, 3000);
			}
		});
	}

	//列表单击时调用（进入集团详情页）
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions run one ahead of dataSource, so position 1 opens the item at index 0.
		AllianceModel model = mAdapter.dataSource.get(position - 1);
		fController.replaceFragment(AllianceDetailFragment.newInstance(model.id));
	}
}
