/*
 * Shows the signed-in doctor's admission records as a tappable list and lets the doctor swap in a
 * schedule view or a records view. loadData posts a request and appends each parsed AdmissionModel
 * to both the adapter's dataSource and the local list, so a row position indexes the same record
 * in each. Tapping a row opens AdmissisonsDetailActivity for a result. When it returns,
 * onActivityResult rebuilds the adapter and reloads. The two clickable views put a child fragment
 * into the frame and hide the action bar; pCallback reverses this when the child finishes.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.AdmissionModel;
import com.dorvivan.doctor.cloud.clinic.ui.patient.adapter.AdmissionsAdapter;
import com.dorvivan.doctor.cloud.clinic.ui.patient.schedule.ScheduleFragment;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PatientCloudFragment extends BaseFragment {

	/**
	 * Request code for the detail activity; onActivityResult reloads the list only for this code.
	 */
	private static final int YiFuZhen = 3;
	@ViewInject(R.id.admissions_records)
	private LinearLayout admissionsRecords;
	@ViewInject(R.id.patient_frameLayout)
	private FrameLayout frameLayout;
	private FragmentTransaction fragmentTrans;
	@ViewInject(R.id.my_work_table)
	private TextView tvWorkTable;
	@ViewInject(R.id.actionBar_Layout)
	private RelativeLayout actionBar;
	@ViewInject(R.id.stranger_listview)
	private ListView lvStranger;
	@ViewInject(R.id.recent_image)
	private ImageView recent_image;
	@ViewInject(R.id.null_text_view)
	private TextView null_text_view;
	@ViewInject(R.id.recent_textview)
	private TextView recent_textview;
	/**
	 * Holds the displayed records in dataSource, filled in the same order as list.
	 */
	private AdmissionsAdapter mAdapter;
	private String patientId;
	/**
	 * Gson turns each JSON record into an AdmissionModel, reading date fields in the "yyyy-MM-dd
	 * HH:mm:ss" pattern.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();
	/**
	 * Parallel copy of the adapter rows, read for do_id and status on tap; it must be cleared
	 * together with the adapter or positions drift apart.
	 */
	private List<AdmissionModel> list = new ArrayList<AdmissionModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.patient_cloud_fragment);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.cloud_stranger);
		tvWorkTable.setOnClickListener(this);
		admissionsRecords.setOnClickListener(this);

		mAdapter = new AdmissionsAdapter(getActivity());
		lvStranger.setAdapter(mAdapter);

		lvStranger.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Patient fields come from the adapter while do_id and status come from list; both
				// were appended in one step, so the same position names the same record.
				AdmissionModel model = mAdapter.dataSource.get(position);

				Intent intent = new Intent(mContext,
						AdmissisonsDetailActivity.class);
				intent.putExtra("uid", model.uid);
				intent.putExtra("username", model.username);
				intent.putExtra("sex", model.sex);
				intent.putExtra("age", model.age);
				intent.putExtra("img", model.img);
				intent.putExtra("do_id", list.get(position).do_id);
				intent.putExtra("status", list.get(position).status);
				// Whatever result the detail screen returns, onActivityResult rebuilds and reloads
				// this list.
				startActivityForResult(intent, YiFuZhen);
			}
		});
		loadData();
	}

	@OnCompoundButtonCheckedChange(R.id.toggle_btn)
	public void agreeFindMe(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View v) {
		// A new transaction is begun on every click but committed only when the view is one of the
		// two handled below.
		fragmentTrans = getActivity().getSupportFragmentManager()
				.beginTransaction();
		super.onClick(v);
		if (v == tvWorkTable) {
			fragmentTrans.replace(R.id.patient_frameLayout,
					new ScheduleFragment(pCallback));
			fragmentTrans.addToBackStack("1");
			fragmentTrans.commit();
			// The child fragment covers the content and the action bar stays hidden until
			// pCallback.finishCallback shows it again.
			frameLayout.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.GONE);
		}
		if (v == admissionsRecords) {
			fragmentTrans.replace(R.id.patient_frameLayout,
					new AdmissionsRecordsFragment(pCallback));
			fragmentTrans.addToBackStack("1");
			fragmentTrans.commit();
			frameLayout.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Passed to each child fragment so it can restore this screen's frame and action bar when
	 * done.
	 */
	private PatientCallback pCallback = new PatientCallback() {

		@Override
		public void finishCallback() {
			frameLayout.setVisibility(View.GONE);
			actionBar.setVisibility(View.VISIBLE);
		}

	};

	public interface PatientCallback {
		// 回调方法
		public void finishCallback();
	}

	/**
	 * 加载就诊记录
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("status", 1);
		params.put("cmd", "0243");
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
				// Returns early once the fragment is detached, since the views and adapter below
				// need a live activity.
				if (getActivity() == null || response == null
						|| response.toString().isEmpty()) {
					if (response != null)
						ToastUtil.showToast(response.optString("msg"));
					return;
				}
				String error = response.optString("errcode");
				// Any errcode other than "0" leaves the list as it is and shows no message.
				if (error.equals("0")) {
					Log.e("do_id", response.toString());
					JSONArray data = response.optJSONArray("data");
					if (data != null && data.length() > 0) {
						// A record that fails to parse is skipped and the rest still load; with 3
						// records where the second fails, 2 rows appear.
						for (int i = 0; i < data.length(); i++) {
							try {
								JSONObject userObject = data.getJSONObject(i);
								AdmissionModel model = gson.fromJson(
										userObject.toString(),
										AdmissionModel.class);
								if (model != null) {
									mAdapter.dataSource.add(model);
									list.add(model);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// An empty or missing data array switches to the empty state, greys the
						// label and disables the records entry.
						null_text_view.setVisibility(View.VISIBLE);
						recent_image
								.setImageResource(R.drawable.patient_cloud_emptyshow_recont);
						recent_textview.setTextColor(Color
								.parseColor("#8e8e93"));
						admissionsRecords.setClickable(false);
					}
				}

			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// loadData only appends, so the adapter is replaced and list cleared first; without this a
		// reload would show every record twice.
		if (requestCode == YiFuZhen && YiFuZhen == 3) {
			mAdapter = new AdmissionsAdapter(getActivity());
			list.clear();
			lvStranger.setAdapter(mAdapter);
			lvStranger.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AdmissionModel model = mAdapter.dataSource.get(position);

					Intent intent = new Intent(mContext,
							AdmissisonsDetailActivity.class);
					intent.putExtra("uid", model.uid);
					intent.putExtra("username", model.username);
					intent.putExtra("sex", model.sex);
					intent.putExtra("age", model.age);
					intent.putExtra("img", model.img);
					intent.putExtra("do_id", list.get(position).do_id);
					intent.putExtra("status", list.get(position).status);
					startActivityForResult(intent, YiFuZhen);
				}
			});
			loadData();
		}
	}
}
