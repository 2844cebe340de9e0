/*
 * Shows the signed-in doctor's patients sorted by pinyin initial, with a letter bar for jumping
 * through the list. onViewCreated sets up the action bar and calls loadData. loadData binds a new
 * PatientListAdapter to the list view, the letter bar and the click listeners, then setDataSource
 * posts the request with the account id. Each returned patient gets a sortKey and is appended to
 * the adapter's dataSource, and the whole list is sorted once before it is redrawn. Scrolling
 * keeps the bar's highlighted letter in step with the top row; tapping a row opens
 * PaientDeatilActivity, and the header views and the right action-bar button replace this
 * fragment.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.PatientModel;
import com.dorvivan.doctor.cloud.clinic.ui.message.UnknowPatientFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyQRCodeFragment;
import com.dorvivan.doctor.cloud.clinic.ui.patient.adapter.PatientListAdapter;
import com.dorvivan.doctor.cloud.clinic.ui.patient.contact.ContactUtil;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.contacts.QuickAlphabeticBar;
import com.dorvivan.yiyuntong.R;

import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 患者列表
 * 
 */
public class PatientFragment extends BaseFragment implements AbsListView.OnScrollListener {
	@ViewInject(R.id.contacts_list_view)
	private ListView contacts_list_view;

	@ViewInject(R.id.quick_alphabetic_bar)
	private QuickAlphabeticBar qaBar;

	@ViewInject(R.id.select_char_text_view)
	private TextView select_char_text_view;
	@ViewInject(R.id.search_result_prompt_text_view)
	private TextView search_result_prompt_text_view;

	private boolean isRefreshing;
	@ViewInject(R.id.loading)
	private LinearLayout llLoading;
	private PatientListAdapter mAdapter;

	@ViewInject(R.id.wd_cloud)
	private TextView wd_cloud;

	@ViewInject(R.id.understand_person)
	private TextView understand_person;

	/**
	 * Configured with the "yyyy-MM-dd HH:mm:ss" pattern, so any Date fields of PatientModel in the
	 * reply are parsed with it.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.patient);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.title_patient);
		tvActionBarLeft.setVisibility(View.INVISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarLeft.setEnabled(false);
		tvActionBarRight.setVisibility(View.VISIBLE);

		tvActionBarRight.setText("添加患者");
		loadData();
	}

	private void loadData() {
		mAdapter = new PatientListAdapter(getActivity());
		contacts_list_view.setAdapter(mAdapter);
		contacts_list_view.setDivider(null);
		contacts_list_view.setOnScrollListener(this);
		// The adapter serves as the bar's section indexer, so the bar can map a touched letter to
		// a list position; the bar also gets the list to move and the text view that shows the
		// chosen letter.
		qaBar.setSectionIndexer(mAdapter);
		qaBar.setQuickAlphabeticLv(contacts_list_view);
		qaBar.setSelectCharTv(select_char_text_view);
		// Both header views route to onClick below, which swaps in a different fragment by view
		// id.
		wd_cloud.setOnClickListener(this);
		understand_person.setOnClickListener(this);
		setDataSource();
		mAdapter.setPatientListAdapter(new PatientListAdapter.OnPatientListAdapter() {

			@Override
			public void onRemoveContactsSelected(PatientModel contacts) {

			}

			@Override
			public void onContactsRefreshView() {

			}

			@Override
			public void onCheckItem(PatientModel patientModel) {
				// Passes the tapped patient's fields to the detail screen as separate extras
				// rather than as one object.
				Intent it = new Intent(mContext, PaientDeatilActivity.class);
				it.putExtra("username", patientModel.username);
				it.putExtra("sex", patientModel.sex);
				it.putExtra("age", patientModel.age);
				it.putExtra("img", patientModel.img);
				it.putExtra("uid", patientModel.uid);
				it.putExtra("descs", patientModel.descs);
				startActivity(it);
			}

			@Override
			public void onAddContactsSelected(PatientModel contacts) {

			}
		});
	}

	private void setDataSource() {

		RequestParams params = new RequestParams();
		params.put("cmd", "0202");
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The reply can arrive after the fragment has been detached; returning here keeps
				// the code from using a missing activity.
				if (getActivity() == null)
					return;
				if (response == null || response.toString().isEmpty())
					return;
				Log.e("qqqqq", response.toString());
				// errcode is read as a string, so only the exact text "0" counts as success; any
				// other value, or a missing one, shows the server's msg as a toast.
				if (response.optString("errcode").equals("0")) {
					JSONArray data = response.optJSONArray("data");

					if (data != null && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {

							JSONObject item = data.optJSONObject(i);
							PatientModel sortModel = gson.fromJson(
									item.toString(), PatientModel.class);
							String username = sortModel.username;
							// 获取用户名的拼音首字母作为排序键
							String sortString = ContactUtil.getPinyinFirstChar(
									username);
							// sortKey drives both the sort below and the letter shown by onScroll,
							// so every row added here needs one.
							sortModel.sortKey = sortString;
							// Rows are appended to the adapter built in loadData; this method
							// never clears dataSource.
							mAdapter.dataSource.add(sortModel);

						}
						// The list is sorted with ContactUtil's comparator only after every row is
						// in, and then redrawn once.
						Collections.sort(mAdapter.dataSource,
								ContactUtil.mAscPatientModel);
						mAdapter.notifyDataSetChanged();
					} else {
						// An errcode of "0" with a missing or empty data array shows the no-result
						// prompt instead of rows; nothing in this class hides it again.
						search_result_prompt_text_view
								.setVisibility(View.VISIBLE);

					}

				} else {
					ToastUtil.showToast(response.optString("msg"));

				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wd_cloud:
			fController.replaceFragment(new PatientCloudFragment());
			break;
		case R.id.understand_person:
			fController.replaceFragment(new UnknowPatientFragment());
			break;
		}
		// Checked outside the switch because the action-bar view is matched as a field rather than
		// by a fixed id case; it opens MyQRCodeFragment.
		if (v == tvActionBarRight) {
			fController.replaceFragment(new MyQRCodeFragment());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// onScroll can fire before the reply arrives, so an empty adapter is skipped rather than
		// read.
		Adapter adapter = contacts_list_view.getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			PatientModel contacts = (PatientModel) adapter
					.getItem(firstVisibleItem);
			// The first character of the top row's sortKey becomes the bar's highlighted letter;
			// for a top row whose sortKey starts with 'L', the bar marks 'L'.
			char nowAscii = contacts.sortKey.charAt(0);
			qaBar.setCurrentSelectChar(nowAscii);

		}

	}

}
