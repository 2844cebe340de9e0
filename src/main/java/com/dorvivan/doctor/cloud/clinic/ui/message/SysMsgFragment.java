/*
 * Shows the doctor's system messages in a pull-to-refresh list and lets the doctor delete them or
 * answer the ones that carry an option. onActivityCreated builds a SysMsgAdapter over msgList and
 * requests page 0. Refresh and load-more gestures wait three seconds, then request a page whose
 * rows are appended to msgList. The adapter gets this fragment as its AdapterCallBack, so row
 * actions come back through delItem and onOption, which post a delete or an answer for the row at
 * that position in msgList. msgList is the one list shared by the adapter and every handler here.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.adapters.AdapterCallBack;
import com.dorvivan.doctor.cloud.clinic.adapters.SysMsgAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息界面
 *
 */
public class SysMsgFragment extends BaseFragment implements AdapterCallBack {
    /**
     * Created in onActivityCreated; the refresh and load-more listeners post their delayed work
     * through it, so it must exist before any gesture can fire.
     */
    private Handler handler;
    @ViewInject(R.id.sys_msg_listview)
    private XListView msgListView;
    @ViewInject(R.id.null_systemmessage)
    private TextView null_systemmessage;
    /**
     * Built over msgList itself, so rows change by editing msgList and then calling
     * notifyDataSetChanged or setAdapter.
     */
    private SysMsgAdapter msgAdapter;
    /**
     * Zero-based page of the last request: set to 0 by a refresh and raised by one before each
     * load-more request.
     */
    private int page = 0;
    /**
     * Each entry is one message with the keys create_time, msg_id, msg_contents (the parsed
     * content map) and msg_type, as built in getSysMsg. delSysMsg and the option methods read rows
     * back by adapter position.
     */
    private ArrayList<Map<String, Object>> msgList = new ArrayList<Map<String, Object>>();
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    /**
     * Used only to turn each message's msg_contents JSON string into a Map; with Map.class as the
     * target, Gson picks each value's type from the JSON itself.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public static SysMsgFragment newInstance() {
        SysMsgFragment fragment = new SysMsgFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hands the action bar layout and the list layout to the base class before its
        // onCreateView runs, and the view from that call is returned unchanged.
        createContentView(R.layout.actionbar, R.layout.sys_msg_listview);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(getString(R.string.sys_msg_fragment));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the handler and adapter must exist before setListener enables gestures,
        // and the adapter must be attached before getSysMsg appends rows and notifies it.
        handler = new Handler();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The screen width in pixels goes to the adapter together with the shared list and this
        // fragment as the callback for row actions.
        msgAdapter = new SysMsgAdapter(getActivity(), msgList, width, this);
        msgListView.setAdapter(msgAdapter);
        setListener();
        getSysMsg(page);
    }

    private void setListener() {
        msgListView.setPullLoadEnable(true);
        msgListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Load-more is switched off while a refresh is pending, so the two delayed tasks
                // cannot both be queued; it is switched back on inside the task.
                msgListView.setPullLoadEnable(false);
                // The work runs three seconds after the pull, on the main thread where the handler
                // was created.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The list is emptied and the page reset before the request, because
                        // getSysMsg only appends. Without this, a refresh would add the first page
                        // a second time. The adapter is told at once, as the list may lay out
                        // before the reply arrives.
                        msgList.clear();
                        msgAdapter.notifyDataSetChanged();
                        page = 0;
                        getSysMsg(page);
                        // The indicators stop as soon as the request is sent; the rows arrive
                        // later, in getSysMsg's callback.
                        msgListView.stopRefresh();
                        msgListView.stopLoadMore();
                        msgListView.setPullLoadEnable(true);
                    }
                }, 3000);

            }

            @Override
            public void onLoadMore() {
                // Refresh is switched off in the same way while a load-more is pending, and
                // switched back on after the request is sent.
                msgListView.setPullRefreshEnable(false);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The counter is raised before the call, so from page 0 the first
                        // load-more asks for page 1 and the next for page 2. It is not lowered
                        // again when a reply is empty or fails.
                        getSysMsg(++page);
                        msgListView.stopRefresh();
                        msgListView.stopLoadMore();
                        msgListView.setPullRefreshEnable(true);
                    }
                }, 3000);

            }
        });
    }

    // 获取系统消息
    private void getSysMsg(int page) {
        // The page argument shadows the field and is sent as text, so 2 becomes "2"; the doctor id
        // comes from the stored account.
        RequestParams params = new RequestParams();
        params.put("cmd", "0246");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("page", page + "");
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("info", "response=系统=>" + response);
                    // A missing or non-array data field throws JSONException, which the catch
                    // below swallows, leaving msgList as it was.
                    JSONArray responseArray = response.getJSONArray("data");
                    Log.e("info", responseArray.toString());
                    if (responseArray != null && responseArray.length() > 0) {
                        // If any element lacks one of the four keys, getString throws and the rest
                        // of that reply is skipped. Rows already added stay in msgList, but
                        // notifyDataSetChanged is not reached.
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject jsObj = (JSONObject) responseArray.get(i);
                            String msg_type = jsObj.getString("msg_type");
                            String msg_contents = jsObj
                                    .getString("msg_contents");
                            String msg_id = jsObj.getString("msg_id");
                            String create_time = jsObj
                                    .getString("create_time");
                            Map<String, String> contentMap = gson.fromJson(
                                    msg_contents, Map.class);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("create_time", create_time);
                            map.put("msg_id", msg_id);
                            map.put("msg_contents", contentMap);
                            map.put("msg_type", msg_type);
                            msgList.add(map);
                        }
                        // One notify per reply, after all of its rows are appended.
                        msgAdapter.notifyDataSetChanged();
                    } else if (msgList.size() <= 0) {
                        null_systemmessage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 删除系统消息
    private void delSysMsg(final int position) {
        // msg_id is read at call time, so position must index msgList as it is now; the same
        // position is captured for the removal when the reply arrives.
        String msg_id = (String) msgList.get(position).get("msg_id");
        RequestParams params = new RequestParams();
        params.put("cmd", "0133");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("msg_id", msg_id);
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String errcode = response.getString("errcode");
                    String msg = response.getString("msg");
                    // errcode "0" means success here; any other code shows the server's msg as a
                    // toast and leaves the row in place.
                    if (errcode.equals("0")) {
                        msgList.remove(position);
                        // Setting the adapter again, rather than notifying, makes the list rebuild
                        // every row from the shortened msgList.
                        msgListView.setAdapter(msgAdapter);
                    } else {
                        Toast.makeText(getActivity(), "" + msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 入盟反馈
    private void optionUnion(final int position, String option) {
        // Both ids default to empty strings and are sent like that when the row has no content
        // map.
        String union_id = "";
        String option_id = "";
        @SuppressWarnings("unchecked")
        Map<String, String> contentMap = (Map<String, String>) msgList.get(
                position).get("msg_contents");
        if (contentMap != null) {
            union_id = contentMap.get("union_id");
            // The option id is taken from the content's dId key; the option string comes unchanged
            // from the adapter.
            option_id = contentMap.get("dId");
        }
        RequestParams params = new RequestParams();
        params.put("cmd", "0403");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("union_id", union_id);
        params.put("option_id", option_id);
        params.put("option", option);
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("info", "response=入盟=>" + response);
                    String errcode = response.getString("errcode");
                    String msg = response.getString("msg");
                    // Only a failure is reported, as a toast of the server's msg; on success
                    // nothing changes on screen and msgList is not touched.
                    if (!errcode.equals("0")) {
                        Toast.makeText(getActivity(), "" + msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 艾特我的好友和需要我会诊 的反馈
    private void optionFriend(final int position, String option) {
        // Same flow as optionUnion, but the option id comes from the content's opId key and no
        // union id is sent.
        String option_id = "";
        @SuppressWarnings("unchecked")
        Map<String, String> contentMap = (Map<String, String>) msgList.get(
                position).get("msg_contents");
        if (contentMap != null) {
            option_id = contentMap.get("opId");
        }
        RequestParams params = new RequestParams();
        params.put("cmd", "0414");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("option_id", option_id);
        params.put("option", option);
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("info", "response=好友=>" + response);
                    String errcode = response.getString("errcode");
                    String msg = response.getString("msg");
                    if (!errcode.equals("0")) {
                        Toast.makeText(getActivity(), "" + msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void delItem(int position) {
        // Deletion is remote first: the row leaves msgList only after the server confirms.
        delSysMsg(position);
    }

    @Override
    public void onOption(int position, int type, String option) {
        // Type 1 goes to optionFriend and type 2 to optionUnion; any other type is ignored and
        // sends no request.
        switch (type) {
            case 1:
                optionFriend(position, option);
                break;
            case 2:
                // 入盟 同意和拒绝
                optionUnion(position, option);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClickListener(int position) {

    }

}
