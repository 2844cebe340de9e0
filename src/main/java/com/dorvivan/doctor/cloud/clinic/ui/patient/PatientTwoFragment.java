/*
 * Shows the doctor's patients in a pull-to-refresh list, without sorting or a letter bar.
 * onViewCreated binds a new PatientListAdapter, turns off pull-up loading, registers a refresh
 * listener and runs queryAllPatient once. isRefreshing is shared state: a pull sets it,
 * queryAllPatient uses it to decide whether to show the loading overlay, onLoad clears it, and
 * onClickItem returns early while it is set. Each successful reply empties the adapter and attrs
 * before refilling them from "data" and "att_data".
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.PatientModel;
import com.dorvivan.doctor.cloud.clinic.ui.patient.adapter.PatientListAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PatientTwoFragment extends BaseFragment {

    @ViewInject(R.id.xListView)
    XListView mListView;
    private boolean isRefreshing;
    @ViewInject(R.id.loading)
    private LinearLayout llLoading;

    private PatientListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createContentView(R.layout.actionbar, R.layout.patient);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called first in both the success and failure callbacks, so the pull header, the footer and
     * the overlay are reset and isRefreshing is cleared however the reply is handled afterwards.
     */
    private void onLoad() {
        mListView.stopLoadMore(); // 上拉
        mListView.stopRefresh();  //这是下拉刷新
        mListView.showFooterView(false);
        isRefreshing = false;
        llLoading.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTitle.setText(R.string.my_patient);

        mAdapter = new PatientListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Set before the query so that queryAllPatient keeps the loading overlay hidden
                // during a pull; onLoad clears it again.
                isRefreshing = true;
                queryAllPatient();
            }

            @Override
            public void onLoadMore() {

            }
        });
        queryAllPatient();
    }

    /**
     * Holds patients parsed from att_data, kept apart from the adapter's rows; like dataSource, it
     * is cleared and refilled on each successful reply.
     */
    private List<PatientModel> attrs = new ArrayList<>();

    // 查询所有患者列表
    private void queryAllPatient() {
        // The first load shows the overlay; a refresh started by a pull leaves it hidden.
        if (isRefreshing)
            llLoading.setVisibility(View.GONE);
        else
            llLoading.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("cmd", "0202");
        params.put("doctor_id", PrefController.getAccount().id);
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onLoad();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                onLoad();
                // Clearing happens before the errcode check, so a reply with a non-"0" errcode or
                // a thrown parse error leaves the list empty rather than showing the old rows; for
                // example, errcode "1" empties the list and toasts msg.
                mAdapter.dataSource.clear();
                attrs.clear();
                // Notifying right after the clear keeps the list from drawing rows that are no
                // longer in dataSource while the reply is parsed.
                mAdapter.notifyDataSetChanged();
                if (response == null || response.toString().isEmpty())
                    return;
                // getString and getJSONArray throw when a key is missing. The throw lands in the
                // catch below, so a response without "data" stops all processing; a missing
                // "att_data" is read as null.
                try {
                    if (response.getString("errcode").equals("0")) {
                        JSONArray data = response.getJSONArray("data");
                        JSONArray att_data = response.optJSONArray("att_data");

                        // att_data is only read inside this branch, so a reply with an empty data
                        // array leaves attrs empty even when att_data has entries.
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                // A default Gson is built for each item here, with no date pattern
                                // set.
                                PatientModel model = new Gson().fromJson(item.toString(), PatientModel.class);
                                // Rows keep the server's order; unlike PatientFragment, no sortKey
                                // is set and no sort is done.
                                mAdapter.dataSource.add(model);
                            }
                            if (att_data != null && att_data.length() > 0) {
                                for (int i = 0; i < att_data.length(); i++) {
                                    JSONObject attItem = att_data.getJSONObject(i);
                                    PatientModel patientModel = new Gson().fromJson(attItem.toString(), PatientModel.class);
                                    attrs.add(patientModel);
                                }

                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // getString throws when msg is missing; the catch below then takes it and
                        // no toast appears.
                        ToastUtil.showToast(response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnItemClick(R.id.xListView)
    public void onClickItem(AdapterView<?> parent, View view, int position, long id) {
        if (isRefreshing)
            return;
    }
}
