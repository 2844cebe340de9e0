/*
 * Shows one page of the logged-in doctor's reception records: the constructor's value picks
 * whether the "wait" (0) or "over" (1) array of the server reply is listed. onCreateView inflates
 * the layout and calls initView, which wires the list, loads page 0 and installs the pull
 * listeners. loadData posts a request whose reply is parsed into AdmissionModel entries and
 * appended to the adapter's dataSource, with start as the page index shared by refresh and
 * load-more. Taps open the detail screen through the parent fragment, and a result of 3 for
 * request 4 reloads the list from page 0.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.dorvivan.doctor.cloud.clinic.model.AdmissionModel;
import com.dorvivan.doctor.cloud.clinic.ui.patient.adapter.AdmissionsAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AdmRecordFragment extends Fragment implements AdapterView.OnItemClickListener {

	private FragmentController fController;

	/**
	 * Maps each JSON record onto AdmissionModel, reading date fields in the "yyyy-MM-dd HH:mm:ss"
	 * form.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

	private Handler handler;

	private View view;

	private AdmissionsAdapter mAdapter;

	private XListView mListView;

	private boolean isLoading;

	private TextView tvNoContent;

	private View footerView, llLoading;

	/**
	 * start is the zero-based page sent as "page"; type is fixed by the constructor and only the
	 * values 0 and 1 load anything.
	 */
	private int start = 0, type;

	private String username, age, sex, img, patientId;

	/**
	 * The page kind comes through the constructor rather than an arguments Bundle, which is why
	 * the class suppresses the ValidFragment lint check.
	 */
	public AdmRecordFragment(int what) {
		type = what;
	}

	private void createDynamic() {
		for (int i = 0; i < 10; i++) {
		}
		mAdapter.notifyDataSetChanged();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.xlistview, container, false);
		fController = new FragmentController(getActivity());
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer_view, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		llLoading = view.findViewById(R.id.loading);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);

		handler = new Handler();
		mAdapter = new AdmissionsAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		// The first request goes out before the pull listeners are set; its reply is handled by
		// the callback in loadData.
		loadData(start);

		setPullListener();
	}

	/**
	 * 加载列表数据
	 */
	private void loadData(int index) {

		// Both pages send the same request (status 2, doctor id, page); only the array read from
		// the reply differs by type.
		RequestParams params = new RequestParams();
		params.put("status", 2);
		params.put("cmd", "0243");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("page", index + "");
		// The full-screen loading view is shown unless isLoading is set; onLoadFinish hides it
		// again.
		if (isLoading)
			llLoading.setVisibility(View.GONE);
		else
			llLoading.setVisibility(View.VISIBLE);

		// onSuccess and onFinish both call onLoadFinish, so the pull indicators and loading view
		// stop whatever the outcome.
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
				// Returns before touching any view when the fragment is detached (no activity) or
				// the reply is empty.
				if (getActivity() == null || response == null
						|| response.toString().isEmpty())
					return;

				// errcode "0" means success; any other value shows the server's msg as a toast.
				if (response.optString("errcode").equals("0")) {

					Log.e("123123123", response.toString());

					// Entries are appended, not replaced, so successive pages pile up; refresh and
					// the result handler clear the list first.
					if (type == 0) {
						JSONArray dataArray = response.optJSONArray("wait");

						if (dataArray != null && !dataArray.toString().isEmpty()) {

							if (dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {

									try {
										JSONObject obj = dataArray
												.getJSONObject(i);

										AdmissionModel entry = gson.fromJson(
												obj.toString(),
												AdmissionModel.class);
										if (entry != null)
											mAdapter.dataSource.add(entry);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								mAdapter.notifyDataSetChanged();
							}
						}
					} else if (type == 1) {
						// Unlike the wait page, an empty "over" array here shows the no-content
						// text.
						JSONArray dataArray = response.optJSONArray("over");

						if (dataArray != null && !dataArray.toString().isEmpty()) {

							if (dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {

									try {
										JSONObject obj = dataArray
												.getJSONObject(i);

										AdmissionModel entry = gson.fromJson(
												obj.toString(),
												AdmissionModel.class);
										if (entry != null)
											mAdapter.dataSource.add(entry);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								mAdapter.notifyDataSetChanged();
							} else {
								tvNoContent.setVisibility(View.VISIBLE);
							}
						}
					}

				} else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});
	}

	/**
	 * Ends both pull gestures, hides the footer and the loading view, and clears isLoading.
	 */
	private void onLoadFinish() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
		isLoading = false;
		llLoading.setVisibility(View.GONE);
	}

	private void setPullListener() {
		mListView.setPullLoadEnable(true);
		// Each gesture waits 2000 ms on the main-thread handler before loading, and switches off
		// the opposite pull direction until then so the two gestures cannot overlap.
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mListView.setPullLoadEnable(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clearing first leaves the list empty until the reply arrives; resetting
						// start makes the next load-more ask for page 1.
						mAdapter.dataSource.clear();
						mAdapter.notifyDataSetChanged();
						start = 0;
						loadData(start);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setPullLoadEnable(true);
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				mListView.setPullRefreshEnable(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pre-increment: after a refresh start is 0, so the first load-more asks
						// for page 1, the next for page 2; the reply appends later.
						loadData(++start);
						mAdapter.dataSource.size();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setPullRefreshEnable(true);
					}
				}, 2000);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// the list has a header row, so item positions are shifted by one
		AdmissionModel entry = mAdapter.dataSource.get(position - 1);

		// Example: tapping the first record gives position 1, so dataSource index 0; its fields
		// travel to the detail screen as extras under these keys.
		Intent intent = new Intent(getActivity(),
				AdmissisonsDetailActivity.class);

		intent.putExtra("uid", entry.uid);
		intent.putExtra("username", entry.username);
		intent.putExtra("sex", entry.sex);
		intent.putExtra("age", entry.age);
		intent.putExtra("img", entry.img);
		intent.putExtra("do_id", entry.do_id);
		intent.putExtra("status", entry.status);
		
		Log.e("aaa111111111111", entry.do_id);

		// Started from the records page that holds this one: the support library hands no result
		// to a nested fragment, so that page passes it back here.
		getParentFragment().startActivityForResult(intent, 4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reception was cancelled in the detail (setResult(3)): reload this list from page 0,
		// and the cloud clinic's current receptions as it does for its own request 3.
		if (requestCode == 4 && resultCode == 3) {
			mAdapter.dataSource.clear();
			mAdapter.notifyDataSetChanged();
			start = 0;
			loadData(start);
			getActivity().getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(3, resultCode, data);
		}
	}
}
