/*
 * Lists the signed-in doctor's own posts in a paged XListView. Page 0 loads when the view is
 * created. Pull-to-refresh empties the list and reloads page 0 after a 3 s delay, and load-more
 * asks for the next page after the same delay. Each successful response appends its items to the
 * adapter's dataSource, and an empty first page shows a "no content" text instead. Tapping an item
 * opens DynamicDetail0 with that item.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.DynamicDetail0;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.PersonDynamicAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的界面个人动态
 */
public class PersonDynamic extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private View llLoading;
    private XListView mListView;
    private Handler handler;
    /**
     * Zero-based page number sent to the server; onLoadMore increments it and onRefresh resets it
     * to 0.
     */
    private int page = 0;
    private PersonDynamicAdapter mAdapter;
    private boolean isLoading;
    private FragmentController fController;
    /**
     * Parses date fields of DynamicModel written as "yyyy-MM-dd HH:mm:ss".
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Holds the most recently parsed response.
     */
    private DynamicModel model;
    private int type;
    private TextView tvNoContent;
    private String union_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xlistview, container, false);
        fController = new FragmentController(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.xListView);
        tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
        llLoading = view.findViewById(R.id.loading);
        handler = new Handler();

        mListView.setPullLoadEnable(true);
        mListView.setFooterDividersEnabled(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        mAdapter = new PersonDynamicAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // The first request starts as soon as the views exist.
        page = 0;
        loadData(page);
    }

    private void loadData(int page) {
        RequestParams params = new RequestParams();
        params.put("cmd", "0224");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("page", page + "");
        params.put("union_id", "-1");
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
                onLoadFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                onLoadFinish();
                // The fragment may be detached before the response arrives; in that case nothing
                // is touched.
                if (getActivity() == null)
                    return;
                if (null != response && !response.toString().isEmpty()) {

                    if (response.optString("errcode").equals("0")) {
                        JSONArray array = response.optJSONArray("data");
                        if (null != array && array.length() > 0) {
                            // i runs over the raw "data" array and picks the matching entry of the
                            // parsed model, which relies on both holding the same items in the
                            // same order.
                            for (int i = 0; i < array.length(); i++) {
                                model = gson.fromJson(response.toString(), DynamicModel.class);
                                mListView.setVisibility(View.VISIBLE);
                                tvNoContent.setVisibility(View.GONE);
                                DynamicModel.Data data = model.getData().get(i);

                                // Items are appended, so pages build up; onRefresh clears the list
                                // before asking for page 0 again.
                                mAdapter.dataSource.add(data);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty later page keeps the rows already shown; the no-content
                            // text appears only when nothing has been loaded.
                            if (mAdapter.dataSource.size() <= 0) {
                                mListView.setVisibility(View.GONE);
                                tvNoContent.setVisibility(View.VISIBLE);
                                tvNoContent.setText("最近无动态");
                            }
                        }
                    } else {
                        ToastUtil.showToast(response.optString("msg"));
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off while a refresh is pending, so both do not run at once.
        mListView.setPullLoadEnable(false);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Cleared first so that the reloaded page 0 is not appended after the old rows.
                mAdapter.dataSource.clear();
                mAdapter.notifyDataSetChanged();
                page = 0;
                loadData(page);
                // The spinners stop as soon as the request is sent, before its response arrives.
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
                // Pre-increment: starting from 0, the first load-more asks for page 1.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DynamicDetail0.class);
        // List positions are one past the dataSource index, so position 1 maps to item 0.
        intent.putExtra("data", mAdapter.dataSource.get(position - 1));
        intent.putExtra("position", position - 1);
        // 0: shown as a post of the circle list, with the author's name, hospital and titles.
        intent.putExtra("from_type", 0);
        getActivity().startActivity(intent);
    }
}
