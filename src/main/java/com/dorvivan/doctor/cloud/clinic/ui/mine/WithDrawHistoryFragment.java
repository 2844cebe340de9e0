/*
 * Lists the doctor's withdrawal records in a pull-to-refresh list, fetched page by page under
 * command 0232. The first load and every refresh request page 0, which clears the list, while
 * onLoadMore works out the next page from the row count on the basis of 20 rows per page. Each
 * record's JSON fields are copied into a string map in the adapter's dataSource. The isLoading
 * flag is set by refresh and load-more and cleared by onLoadFinish, and it decides whether the
 * full-screen loading view appears.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.WithDrawAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WithDrawHistoryFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private boolean isLoading;
    @ViewInject(R.id.loading)
    private LinearLayout llLoading;
    @ViewInject(R.id.tv_no_content)
    private TextView tvNoContent;
    @ViewInject(R.id.xListView)
    private XListView mListView;
    private WithDrawAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createContentView(R.layout.actionbar,R.layout.xlistview);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(R.string.withdraw_history);
        // Pull-up loading is on; onLoadMore asks for the next page when the row count is a
        // multiple of 20.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new WithDrawAdapter();
        mListView.setAdapter(mAdapter);

        // The first fetch starts with isLoading false, so the full-screen loading view is shown
        // for it.
        loadData("0");
    }

    private void loadData(final String pageid) {
        RequestParams params = new RequestParams();
        params.put("cmd","0232");
        params.put("doctor_id",PrefController.getAccount().id);
        params.put("page_id",pageid);

        // The full-screen loading view appears only for loads not started by a pull gesture,
        // because refresh and load-more set isLoading first.
        if (isLoading){
            llLoading.setVisibility(View.GONE);
        }else {
            llLoading.setVisibility(View.VISIBLE);
        }

        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
                // onLoadFinish also runs in onSuccess; calling it twice just repeats the same
                // resets.
                onLoadFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                onLoadFinish();
                // A page-0 reply clears the old rows before the null check below, so even an empty
                // reply leaves the list empty.
                if (StringUtils.isEquals(pageid,"0")){
                    mAdapter.dataSource.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (getActivity()==null|| response==null||response.toString().isEmpty())
                    return;
                // An errcode of "0" marks success; any other value shows the server's msg and
                // keeps the rows already shown.
                if (response.optString("errcode").equals("0")){
                    JSONArray data = response.optJSONArray("data");
                    // A missing or empty data array shows the no-records text and adds nothing.
                    if (data!=null&&data.length()>0){
                        tvNoContent.setVisibility(View.GONE);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            Map<String,String> map = new HashMap<>();
                            map.put("id",item.optString("id")); //提现纪录的id
                            map.put("money",item.optString("money")); //提现总额
                            map.put("bank_card",item.optString("bank_card")); //银行卡号
                            map.put("create_time",item.optString("create_time")); //提现申请时间
                            map.put("fee",item.optString("fee")); //提现手续费用
                            map.put("real_money",item.optString("real_money")); //提现到账金额
                            map.put("status",item.optString("status")); //提现状态
                            mAdapter.dataSource.add(map);
                        }
                        mAdapter.notifyDataSetChanged();

                    }else {
                        tvNoContent.setVisibility(View.VISIBLE);
                        tvNoContent.setText("无提现记录");
                    }
                }else {
                    ToastUtil.showToast(response.optString("msg"));
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        isLoading = true;
        loadData("0");
    }

    @Override
    public void onLoadMore() {
        isLoading = true;
        int totalCount = mAdapter.dataSource.size();
        // Example: 45 rows leave a remainder of 5, so the last page was short and loading stops
        // with a toast; 40 rows divide evenly, so page 2 is requested. With 0 rows, 0/20 gives
        // page 0, which fetches again from the start.
        if (totalCount%20!=0){
            mListView.stopLoadMore();
            mListView.showFooterView(false);
            ToastUtil.showToast(R.string.data_loaded);
        }else {
            mListView.setPullLoadEnable(true);
            loadData(String.valueOf(totalCount/20));
        }
    }

    /**
     * Resets both pull indicators and isLoading and hides the loading view, so the next request
     * starts from a known state.
     */
    private void onLoadFinish(){
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mListView.showFooterView(false);
        isLoading = false;
        llLoading.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while a request started by a pull is still in flight.
        if (isLoading)
            return;

    }
}
