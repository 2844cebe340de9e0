/*
 * Shows the members of one circle, given by union_id, as a paged list. It fetches pages of member
 * records from the server with command 0206 and appends them to the adapter's shared dataSource.
 * initView sets up the list and loads page 0. Pull-to-refresh clears dataSource and reloads page
 * 0, while load-more asks for the page after the field page; both wait 3 seconds on the handler
 * first. Each successful reply turns JSON objects into string maps, and tapping a row copies the
 * matching map into a DoctorFriendModel that opens a friend-info fragment through fController.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter.MemberAdapter;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyFriendInfoFragment;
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
 * 成员fragment
 */
@SuppressLint("ValidFragment")
public class MemberFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private View llLoading;
    private XListView mListView;
    private Handler handler;
    private boolean isLoading;
    private FragmentController fController;
    private TextView tvNoContent;
    private MemberAdapter mAdapter;
    /**
     * Index of the last page whose request succeeded. onLoadMore requests page + 1 from it, and
     * onRefresh sets it back to 0.
     */
    private int page = 0;
    /**
     * 圈子id
     **/
    private String union_id;
    private String is_join;
    /**
     * Not used for loading; it is copied onto each model built in onItemClick, together with
     * union_id.
     */
    private String master_id;
    private int type;


    /**
     * Only stores the values; loadData reads union_id and onItemClick reads union_id and master_id
     * later.
     */
    public MemberFragment(String union_id, String is_join, String master_id) {
        this.union_id = union_id;
        this.is_join = is_join;
        this.master_id = master_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created in onCreateView, so the delayed runnables posted in onRefresh and onLoadMore run
        // on this thread, where they can touch the list views.
        handler = new Handler();
        View rootView = inflater.inflate(R.layout.xlistview, container, false);
        fController = new FragmentController(getActivity());
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mListView = (XListView) rootView.findViewById(R.id.xListView);
        tvNoContent = (TextView) rootView.findViewById(R.id.tv_no_content);
        llLoading = rootView.findViewById(R.id.loading);
        mListView.setPullLoadEnable(true);
        mListView.setFooterDividersEnabled(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // The adapter passes back intents from its own rows for this fragment to start, and
        // receives fController so it can switch fragments.
        mAdapter = new MemberAdapter(new MemberAdapter.onClickListener() {
            @Override
            public void back(Intent intent) {
                startActivity(intent);
            }
        }, fController);
        mListView.setAdapter(mAdapter);
        // 获取全部圈友
        page = 0;
        loadData(page);
    }

    /**
     * The argument is the requested page and shadows the field. The field is set to it only when
     * errcode is "0", so a failed load-more leaves the next request at the same page.
     */
    private void loadData(final int page) {
        RequestParams params = new RequestParams();
        params.put("cmd", "0206");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("page", page + "");
        params.put("union_id", union_id);
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whether the request succeeds or fails, so the list's refresh and load-more
                // indicators stop even when no data arrives.
                onLoadFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("````````````", response + "");
                onLoadFinish();
                // A null activity means the fragment is no longer attached, so the reply is
                // dropped instead of updating views.
                if (getActivity() == null) return;
                if (response == null || response.toString().isEmpty()) return;
                if (response.optString("errcode").equals("0")) {
                    MemberFragment.this.page = page;
                    JSONArray dataAry = response.optJSONArray("data");
                    if (dataAry != null && dataAry.length() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        tvNoContent.setVisibility(View.GONE);
                        // Rows are appended rather than replaced, so pages pile up in order. For
                        // example, pages 0 and 1 with 10 rows each leave 20 entries. Only
                        // onRefresh empties the list.
                        for (int i = 0; i < dataAry.length(); i++) {
                            JSONObject jsonObj = dataAry.optJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("is_friend", jsonObj.optString("is_friend"));
                            map.put("doctor_name", jsonObj.optString("doctor_name"));
                            map.put("id", jsonObj.optString("id"));
                            map.put("is_admin", jsonObj.optString("is_admin"));
                            map.put("hos_name", jsonObj.optString("hos_name"));
                            map.put("is_master", jsonObj.optString("is_master"));
                            map.put("dep_name", jsonObj.optString("dep_name"));
                            map.put("clinic_name", jsonObj.optString("clinic_name"));
                            map.put("join_cause", jsonObj.optString("join_cause"));
                            map.put("img", jsonObj.optString("img"));
                            map.put("create_time", jsonObj.optString("create_time"));
                            map.put("doctor_id", jsonObj.optString("doctor_id"));
                            map.put("info", jsonObj.optString("info"));
                            // Every field is read with optString, so a key missing from a member
                            // object is stored as an empty string rather than null.
                            mAdapter.dataSource.add(map);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page shows the no-content text only when nothing was loaded
                        // before. An empty later page, such as the end of the list, keeps the rows
                        // already shown.
                        if (mAdapter.dataSource.size() <= 0) {
                            mListView.setVisibility(View.GONE);
                            tvNoContent.setVisibility(View.VISIBLE);
                            tvNoContent.setText("最近无动态");
                        }
                    }
                } else {
                    // Any errcode other than "0" shows the server's msg text and leaves the list
                    // and page unchanged.
                    ToastUtil.showToast(response.optString("msg"));
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // Load-more is disabled while the refresh waits 3000 ms, and the runnable turns it back
        // on. This keeps the two gestures from running at once.
        mListView.setPullLoadEnable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The adapter is cleared before page 0 is reloaded. Otherwise the reply would be
                // appended after the rows already shown and duplicate them.
                mAdapter.dataSource.clear();
                mAdapter.notifyDataSetChanged();
                page = 0;
                loadData(page);
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(true);
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        // Refresh is disabled during the load-more delay for the same reason, and it is re-enabled
        // at the end of the runnable.
        mListView.setPullRefreshEnable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page is asked for, so after the first load of page 0 the first load-more
                // asks for page 1. page is raised only when that reply succeeds.
                loadData(page + 1);
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullRefreshEnable(true);
            }
        }, 3000);
    }

    /**
     * Called from both onFinish and onSuccess of every request. It stops both list indicators,
     * hides the footer and the loading view, and clears isLoading.
     */
    private void onLoadFinish() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mListView.showFooterView(false);
        isLoading = false;
        llLoading.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter index is one less than the list position. For example, a tap at list
                // position 1 reads dataSource entry 0.
                Map<String, String> map = mAdapter.dataSource.get(position - 1);
                DoctorFriendModel model = new DoctorFriendModel();
                model.doctor_id = map.get("doctor_id");
                model.doctor_name = map.get("doctor_name");
                model.hos_name = map.get("hos_name");
                model.dep_name = map.get("dep_name");
                model.img = map.get("img");
                model.clinic_name = map.get("clinic_name");
                model.info = map.get("info");
                model.is_admin = map.get("is_admin");
                model.is_master = map.get("is_master");
                model.is_friend = map.get("is_friend");
                // union_id and master_id come from the constructor rather than the row map, so
                // every member opened here carries this circle's values.
                model.union_id = union_id;
                model.master_id = master_id;
                fController.replaceFragment(MyFriendInfoFragment.newInstance(model, "2"));
    }
}
