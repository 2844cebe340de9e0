/*
 * Lists the doctor's friends, sorted by the pinyin first letter of each name, with a search box
 * and same-department and same-hospital links in a list header. setDataSource posts command 0222
 * and fills two lists from the reply. The adapter's data source holds the rows on screen, and
 * modelList keeps the full set for searching. Each text change rebuilds the adapter's rows from
 * modelList by a substring match on the name. Tapping a row, a grouping link or the add button
 * replaces this screen through fController and hides the keyboard.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.FriendAdpter;
import com.dorvivan.doctor.cloud.clinic.ui.patient.contact.ContactUtil;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendFragment extends BaseFragment implements AbsListView.OnScrollListener, TextWatcher {

	@ViewInject(R.id.listView)
	ListView lvContact;

	@ViewInject(R.id.tv_no_result)
	TextView tvNoResult;

	private EditText searchView;
	private ImageView imageView;

	private FriendAdpter fAdapter;

	private List<String> list;
	/**
	 * Parses date strings in the reply with this pattern when building each DoctorFriendModel.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private View headerView;
	private View sameDepartView;
	private View sameHospitalView;

	private InputMethodManager imm;
	/**
	 * The full, unfiltered friend list. The adapter's data source holds only the rows that match
	 * the current search text.
	 */
	private List<DoctorFriendModel> modelList = new ArrayList<DoctorFriendModel>();

	public static MyFriendFragment newInstance(String uid) {
		MyFriendFragment fragment = new MyFriendFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_my_friend);

		// The header and its listeners are built before the base view, so they exist by the time
		// onViewCreated adds the header to the list.
		headerView = inflater.inflate(R.layout.fragment_my_friend_head, null);
		searchView = (EditText) headerView.findViewById(R.id.et_search);
		imageView = (ImageView) headerView.findViewById(R.id.search_img);
		sameDepartView = headerView.findViewById(R.id.tvSameDepart);
		sameHospitalView = headerView.findViewById(R.id.tvSameHospital);
		sameDepartView.setOnClickListener(this);
		sameHospitalView.setOnClickListener(this);
		searchView.addTextChangedListener(this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvTitle.setText(R.string.my_friend);

		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText(R.string.add);
		Utils.textViewLeftDrawable(tvActionBarRight, null);

		// Added before loadData sets the adapter, the order that older ListView implementations
		// require for header views.
		lvContact.addHeaderView(headerView);

		loadData();

		if ("".equals(fAdapter.dataSource) || fAdapter.dataSource == null) {
			tvNoResult.setVisibility(View.VISIBLE);
		}
	}

	private void loadData() {
		// Each view creation gets a fresh adapter, so its data source starts empty.
		fAdapter = new FriendAdpter(getActivity());
		// The view is made again on the way back from a pushed screen: start the list afresh.
		modelList.clear();
		lvContact.setOnScrollListener(this);
		lvContact.setAdapter(fAdapter);
		fAdapter.notifyDataSetChanged();

		// The request is asynchronous, so the list stays empty until the reply arrives.
		setDataSource();
		fAdapter.setDoctorListAdapter(new FriendAdpter.OnDoctorListAdapter() {
			@Override
			public void onRemoveContactsSelected(DoctorFriendModel contacts) {
			}

			@Override
			public void onContactsRefreshView() {
			}

			@Override
			public void onCheckItem(DoctorFriendModel contacts) {

				// Opens the friend's detail screen with "0" as the second argument, then hides any
				// keyboard the search box opened.
				fController.replaceFragment(MyFriendInfoFragment.newInstance(contacts, "0"));
				closeKeyboard();
			}

			@Override
			public void onAddContactsSelected(DoctorFriendModel contacts) {
			}
		});
	}

	private void setDataSource() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0222");
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The fragment may be detached by the time the reply arrives; a null activity ends
				// the handler before any view is touched.
				if (getActivity() == null || response == null || response.toString().isEmpty()) {
					return;
				}
				// Any errcode other than "0" shows the server's msg. A missing data array shows
				// nothing at all.
				if (response.optString("errcode").equals("0")) {
					JSONArray dataArray = response.optJSONArray("data");
					if (dataArray != null) {

						if (dataArray.length() > 0) {
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject friendJson = dataArray.optJSONObject(i);
								DoctorFriendModel sortModel = gson.fromJson(friendJson.toString(), DoctorFriendModel.class);

								String doctorname = sortModel.doctor_name;

								// 汉字转换成拼音
								String sortLetter = ContactUtil.getPinyinFirstChar(doctorname);

								sortModel.sortKey = sortLetter;

								// The same model object goes into both lists, so a search rebuild
								// reuses these instances.
								fAdapter.dataSource.add(sortModel);

								modelList.add(sortModel);
							}

							// modelList is sorted too, so the rows a search rebuilds from it keep
							// the same order.
							Collections.sort(fAdapter.dataSource, ContactUtil.mAscDoctorModel);
							Collections.sort(modelList, ContactUtil.mAscDoctorModel);
							fAdapter.notifyDataSetChanged();
						} else {
							// An empty array leaves the list empty and shows the no-result text.
							tvNoResult.setVisibility(View.VISIBLE);
						}
					}
				} else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});

	}

	/**
	 * The grouping screens receive the adapter's current data source. If a search is active, those
	 * are only the filtered rows.
	 */
	public void onClick(View v) {
		super.onClick(v);

		if (v == sameDepartView) {
			fController.replaceFragment(MyFriendSortFragment.newInstance(fAdapter.dataSource, "dep"));
		} else if (v == sameHospitalView) {
			fController.replaceFragment(MyFriendSortFragment.newInstance(fAdapter.dataSource, "hos"));
		} else if (v == tvActionBarRight) {
			fController.replaceFragment(AddFriendFragment.newInstance());
		} else if (v == tvActionBarLeft) {
			closeKeyboard();
		}
		// Hides the keyboard after every click that reaches this method, including ones handled
		// only by the base class.
		closeKeyboard();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		Adapter adapter = lvContact.getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			DoctorFriendModel item = (DoctorFriendModel) adapter.getItem(firstVisibleItem);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rebuilds the visible rows on each change. For example, typing a character keeps only the
		// friends whose name contains the whole query, in modelList's sorted order. An empty query
		// matches every name, so clearing the box restores the full list.
		fAdapter.dataSource.clear();

		for (int i = 0; i < modelList.size(); i++) {
			DoctorFriendModel doctorFriendModel = modelList.get(i);
			String doctor_name = doctorFriendModel.doctor_name;
			if (doctor_name.contains(s.toString())) {
				fAdapter.dataSource.add(doctorFriendModel);
			}
		}

		fAdapter.notifyDataSetChanged();
		// Once the text changes, the search icon is hidden; nothing here shows it again, even when
		// the box is cleared.
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void closeKeyboard() {
		// getActivity() must be non-null here, so this needs the fragment to be attached; the
		// keyboard is closed through the search box's window token.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

}
