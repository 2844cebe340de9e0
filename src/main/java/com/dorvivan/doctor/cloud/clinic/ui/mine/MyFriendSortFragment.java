/*
 * Shows the doctor friends that a server request returns for a type argument, such as "dep" or
 * "hos". newInstance puts the type in the fragment arguments. onViewCreated reads it back, sets
 * the title and calls loadData, which attaches a new SameAreaFriendAdapter and then runs
 * setDataSource. setDataSource posts command "0233" with the account id and the type. The response
 * handler turns each JSON item into a DoctorFriendModel with Gson, gives it a pinyin first-letter
 * sortKey, appends it to the adapter's dataSource, sorts the list and refreshes it. Tapping a row
 * replaces this fragment with MyFriendInfoFragment.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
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
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.SameAreaFriendAdapter;
import com.dorvivan.doctor.cloud.clinic.ui.patient.contact.ContactUtil;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.EProgressDialog;
import com.dorvivan.yiyuntong.R;

import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendSortFragment extends BaseFragment implements AbsListView.OnScrollListener {

    @ViewInject(R.id.listView)
	ListView lvContact;

    @ViewInject(R.id.tv_no_result)
    TextView tvNoResult;

    private SameAreaFriendAdapter fAdapter;

	private Dialog mLoadingDialog;

	/**
	 * Gson parses date strings in the "yyyy-MM-dd HH:mm:ss" form when it fills DoctorFriendModel
	 * fields from each response item.
	 */
	private Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private FragmentController fController;

    /**
     * Read from the arguments in onViewCreated. It picks the title and is sent as the request's
     * "type" parameter. A value other than "dep" or "hos" leaves the title as the layout set it.
     */
    private String type;

    /**
     * Only the type goes into the arguments Bundle. The shown list is always fetched from the
     * server, and the Bundle keeps the type when the fragment is re-created.
     */
    public static MyFriendSortFragment newInstance(
            List<DoctorFriendModel> friends, String type) {
        MyFriendSortFragment fragment = new MyFriendSortFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_my_friend);
		fController = new FragmentController(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance, so
        // direct construction fails here.
        type = getArguments().getString("type") ;
        if("dep".equals(type)){
            tvTitle.setText("同科室好友");
        }else if("hos".equals(type)){
            tvTitle.setText("同医院好友");
        }
		loadData();
	}

	private void loadData() {
        // A new adapter with an empty dataSource is made on each call, so the appends in
        // setDataSource never stack on an earlier load's rows.
        fAdapter = new SameAreaFriendAdapter(getActivity(), fController);
		lvContact.setAdapter(fAdapter);
		fAdapter.notifyDataSetChanged();
        setDataSource(type);



        fAdapter.setDoctorListAdapter(new SameAreaFriendAdapter.OnDoctorListAdapter() {

            @Override
            public void onRemoveContactsSelected(DoctorFriendModel contacts) {
            }

            @Override
            public void onContactsRefreshView() {

            }

            @Override
            public void onCheckItem(DoctorFriendModel contacts) {
                fController.replaceFragment(MyFriendInfoFragment.newInstance(contacts, "1"));
            }

            @Override
            public void onAddContactsSelected(DoctorFriendModel contacts) {

            }
        });
	}

    private void setDataSource(String type) {
        RequestParams params = new RequestParams();
        params.put("cmd", "0233");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("type", type);
        // The dialog is closed in both onSuccess and onFinish. closeLoadingDialog checks
        // isShowing, so closing it twice does no harm.
        showLoadingDialog();
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()){
            @Override
            public void onFinish() {
                super.onFinish();
                MyFriendSortFragment.this.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyFriendSortFragment.this.closeLoadingDialog();
                // getActivity() is null once the fragment is detached. Returning here keeps the
                // handler from touching views or the adapter after that.
                if (getActivity() == null)
                    return;
                if (response == null || response.toString().isEmpty()) {
                    return;
                }
                // Only an errcode of "0" fills the list. Any other value shows the server's "msg"
                // text as a toast and leaves the list as it was.
                if (response.optString("errcode").equals("0")) {
                    JSONArray data = response.optJSONArray("data");
                    if("".equals(data)){
                        tvNoResult.setVisibility(View.VISIBLE);
                    }
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++){
                            JSONObject item = data.optJSONObject(i);
                            DoctorFriendModel sortModel = gson.fromJson(item.toString(), DoctorFriendModel.class);
                            String doctorname = sortModel.doctor_name;
                            // The pinyin first character of doctor_name becomes sortKey, which the
                            // ordering step below relies on.
                            String sortLetter = ContactUtil.getPinyinFirstChar(doctorname);
                            sortModel.sortKey = sortLetter;
                            if (sortModel != null) {
                                fAdapter.dataSource.add(sortModel);
                            }
                        }

                        // The list is sorted once, after all items are appended, and then a single
                        // notifyDataSetChanged redraws it.
                        Collections.sort(fAdapter.dataSource, ContactUtil.mAscDoctorModel);
                        fAdapter.notifyDataSetChanged();
                    } else {
                        // A missing or empty "data" array shows the no-result view with its "no
                        // friends found" text.
                        tvNoResult.setVisibility(View.VISIBLE);
                        tvNoResult.setText("未搜索到好友");
                    }
                }else{
                    ToastUtil.showToast(response.optString("msg"));
                }
            }
        });
    }

	@Override
	public void showLoadingDialog() {
		// The dialog is created on first use and then reused. The isShowing check stops a second
		// show call while it is already visible.
		if (mLoadingDialog == null) {
			mLoadingDialog = new EProgressDialog(mContext);
		}
		if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	@Override
	public void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		Adapter adapter = lvContact.getAdapter();
		if (null != adapter && adapter.getCount() > 0) {
			DoctorFriendModel item = (DoctorFriendModel) adapter
					.getItem(firstVisibleItem);
		}

	}
}
