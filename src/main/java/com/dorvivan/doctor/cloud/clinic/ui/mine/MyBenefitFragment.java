/*
 * Shows a doctor's earnings: a header with the total, the balance and a withdraw button, then a
 * list of income entries, all filled from one server request. onViewCreated inflates the header,
 * binds its views through addHeaderView and attaches the adapter. It then shows the loading view
 * before loadData posts command 0229 with the logged-in doctor's id. When the reply has errcode
 * "0", fillData copies the totals into the header and turns each amount_detail entry into a string
 * map in the adapter. The action bar button and the see-all link replace this screen with
 * withdrawal history or the detail pages.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.BenefitAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyBenefitFragment extends BaseFragment {
	/**
	 * These header views are not injected. addHeaderView sets them from the inflated header
	 * layout, so they stay null until onViewCreated runs it.
	 */
	private Button btnWithDraw;
	private TextView tvTotalBenefit;
	private TextView tvMoneyBalance;
	private TextView tvNoContent;
	@ViewInject(R.id.tv_see_all)
	private TextView tvSeeAll;
	@ViewInject(R.id.loading)
	private LinearLayout llLoading;

	@ViewInject(R.id.xListView)
	private XListView mListView;
	private BenefitAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_my_benefit);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.my_beneficial);
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText(R.string.withdraw_history);
		Utils.textViewLeftDrawable(tvActionBarRight, null);

		// addHeaderView must run before loadData, because fillData writes into the header text
		// views that it binds.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_benefit_header, null);
		addHeaderView(headerView);
		mAdapter = new BenefitAdapter();
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh and load-more are both off, so the list is filled only by the request
		// made when the view is created.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		// Hidden again in both onFailure and onSuccess, so it disappears whatever the outcome.
		llLoading.setVisibility(View.VISIBLE);

		loadData();
	}

	/**
	 * optString returns an empty string for a missing key, so absent totals or entry fields show
	 * as blank instead of throwing.
	 */
	private void fillData(JSONObject dataJson) {
		tvTotalBenefit.setText(dataJson.optString("total_amount"));
		tvMoneyBalance.setText(dataJson.optString("real_amount"));

		JSONArray list = dataJson.optJSONArray("amount_detail");
		// The see-all link appears only when there is at least one detail entry; a missing or
		// empty array hides it.
		if (list != null && list.length() > 0) {
			tvSeeAll.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.length(); i++) {
				JSONObject detailJson = list.optJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("status", detailJson.optString("status"));
				map.put("create_time", detailJson.optString("create_time"));
				map.put("income", detailJson.optString("income"));
				map.put("info", detailJson.optString("info"));
				map.put("user_price", detailJson.optString("user_price"));
				// Entries are appended. onSuccess clears the data source before calling here, so a
				// reload does not duplicate rows.
				mAdapter.dataSource.add(map);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			tvSeeAll.setVisibility(View.GONE);
		}
	}

	// 0229 医生收益
	public void loadData() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0229");
		// Requires an account saved in PrefController; its id identifies the doctor to the server.
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				llLoading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				llLoading.setVisibility(View.GONE);
				// The rows are cleared on every success reply, including error codes and empty
				// bodies, so stale rows never remain on screen.
				mAdapter.dataSource.clear();
				mAdapter.notifyDataSetChanged();
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					// getString throws if errcode or msg is missing; the catch below only logs it,
					// leaving the cleared list.
					if (response.getString("errcode").equals("0")) {
						JSONObject dataJson = response.getJSONObject("data");
						if (dataJson != null)
							fillData(dataJson);
					} else {
						ToastUtil.showToast(response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addHeaderView(View headerView) {
		tvTotalBenefit = (TextView) headerView.findViewById(R.id.tvTotalBenefit);
		tvMoneyBalance = (TextView) headerView.findViewById(R.id.tvBalance);
		btnWithDraw = (Button) headerView.findViewById(R.id.btnWithDraw);
		// Passes the balance as the text currently shown to WithDrawActivity under the key
		// "money"; before data arrives, that is whatever the layout holds.
		btnWithDraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WithDrawActivity.class).putExtra("money", tvMoneyBalance.getText().toString()));
			}
		});

		tvNoContent = (TextView) headerView.findViewById(R.id.tvNoContent);
		// The header becomes the list's first row, so it scrolls together with the entries.
		mListView.addHeaderView(headerView);

	}

	/**
	 * Opens the detail screen with no arguments.
	 */
	@OnClick(R.id.tv_see_all)
	public void seeAll(View view) {
		fController.replaceFragment(new MyBenefitDetailFragment());
	}

	/**
	 * The right action bar button opens the withdrawal history; other clicks are left to the base
	 * class.
	 */
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvActionBarRight) {
			fController.replaceFragment(new WithDrawHistoryFragment());
		}
	}
}
