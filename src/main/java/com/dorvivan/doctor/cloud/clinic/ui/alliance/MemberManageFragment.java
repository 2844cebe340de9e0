/*
 * Shows an alliance's members in two tabs: a letter-indexed list of current members and a paged
 * list of pending applications, each fetched with a post through HttpReqClient that carries the
 * union id and the signed-in account id. A reply whose errcode is "0" fills one of two instances
 * of a shared adapter class. That class draws rows by reading the fragment-wide isCurMemberTab
 * flag, so the flag, the visible list and the adapter being filled must change together, as the
 * two tab handlers do. Current members are sorted by a section letter taken from pinyin and
 * indexed into sectionsPos for the side selector. Row buttons create MyListener objects whose
 * option code picks between the pass/refuse, manager and remove requests, each of which reloads or
 * edits a list on success. The host listener is called when the view is destroyed.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.AllianceMembetModel;
import com.dorvivan.doctor.cloud.clinic.utils.PinyinController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.SideSelector;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "DefaultLocale"})
public class MemberManageFragment extends BaseFragment {

    // Letter bar bound to listView; its highlighted letter follows the first visible row through
    // the scroll listener set in onViewCreated.
    @ViewInject(R.id.quick_alphabetic_bar)
    private SideSelector sideSelector;
    @ViewInject(R.id.tvCurMemberTab)
    private TextView tvCurMemberTab;
    @ViewInject(R.id.tvApplyTab)
    private TextView tvApplyTab;
    @ViewInject(R.id.listView)
    private ListView listView;
    // Pull-to-refresh list for applications. Refresh restarts from page "0", and load-more pages
    // by the last row's doctor_id.
    @ViewInject(R.id.xListView)
    private XListView xListView;
    @ViewInject(R.id.ivCurMember)
    private ImageView ivCurMember;
    @ViewInject(R.id.ivApply)
    private ImageView ivApply;

    // Overlay shown while a list request runs. It is hidden in onFinish as well as in onSuccess,
    // so it also clears when a request fails.
    @ViewInject(R.id.loading)
    private LinearLayout llLoading;

    // Decides which row layout MyAdapter.getView draws and which request MyListener sends. It must
    // be flipped together with the list visibility, as curMemberTab and applyTab do.
    private boolean isCurMemberTab;

    // memberAdapter feeds listView (current members, sorted with letter headers); applyAdapter
    // feeds xListView (applications, paged).
    private MyAdapter memberAdapter, applyAdapter;

    // Maps a section letter to the first adapter position of that letter; rebuilt together with
    // memberAdapter's data in setListData.
    private Map<String, Integer> sectionsPos = new HashMap<String, Integer>(0);

    // unionid comes from the arguments and doctorid from the stored account; both go into every
    // list request.
    private String unionid, doctorid;

    // Viewer role read from the arguments, or -1 if absent. optionMember offers manager buttons
    // only when it is 1, and hides them on admin rows when it is 2.
    private int myType;
    // True while a load-more runs, so loadApplyMsg skips the full-screen overlay. onLoad resets it
    // after each application reply.
    private boolean isRefreshing;

    // Called from onDestroyView; it may stay null, which that method checks.
    private OnUpdateMemberListener mListener;

    public void setListener(OnUpdateMemberListener l) {
        mListener = l;
    }

    // The argument keys "unionid" and "myTpe" must match the keys read in onCreateView. Both sides
    // use the spelling "myTpe", so renaming only one of them loses myType.
    public static MemberManageFragment newInstance(String unionid, int myType) {
        MemberManageFragment f = new MemberManageFragment();
        Bundle b = new Bundle();
        b.putString("unionid", unionid);
        b.putInt("myTpe", myType);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The content layout is set before super.onCreateView, which returns the view built from
        // it. Arguments and the account id are read here so they exist before onViewCreated starts
        // the first load.
        createContentView(R.layout.actionbar, R.layout.member_manage);
        unionid = getArguments().getString("unionid");
        myType = getArguments().getInt("myTpe", -1);
        doctorid = PrefController.getAccount().id;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(R.string.member_manage);

        // Starts on the current-member tab with the same flag, indicator and list settings as
        // curMemberTab, but without clearing, since nothing has been loaded yet.
        isCurMemberTab = true;
        ivCurMember.setVisibility(View.VISIBLE);
        ivApply.setVisibility(View.INVISIBLE);
        tvCurMemberTab.setSelected(true);
        tvApplyTab.setSelected(false);
        listView.setVisibility(View.VISIBLE);
        xListView.setVisibility(View.GONE);

        memberAdapter = new MyAdapter();
        listView.setAdapter(memberAdapter);
        sideSelector.setListView(listView);
        sideSelector.createDialogText();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Keeps the side selector's highlight on the letter of the first visible row; for
            // example, a top row with sec "m" highlights 'M'. An empty adapter is skipped because
            // there is no row to read.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Adapter adapter = listView.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    AllianceMembetModel contacts = (AllianceMembetModel) adapter
                            .getItem(firstVisibleItem);
                    // getAlphabet always returns a one-character string, so charAt(0) always has a
                    // character to read.
                    char currentSelectChar = getAlphabet(contacts.sec).charAt(
                            0);
                    sideSelector.setCurrentSelectChar(currentSelectChar);
                }
            }
        });

        applyAdapter = new MyAdapter();
        xListView.setAdapter(applyAdapter);
        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Page "0" makes loadApplyMsg clear the rows on success, so a refresh replaces the
                // list instead of appending. isRefreshing stays false here, so the loading overlay
                // shows as well.
                loadApplyMsg("0");
            }

            @Override
            public void onLoadMore() {
                // Set before the request so loadApplyMsg keeps the overlay hidden. onLoad clears
                // it when the reply arrives, and the early return below clears it at once.
                isRefreshing = true;
                int totalCount = applyAdapter.dataSource.size();
                // Pages are assumed to hold 20 rows, so a count that is not a multiple of 20 means
                // the last page came back short. With 40 rows another page is requested; with 37
                // it stops. An empty list also stops, because there is no last id to page from.
                if (totalCount == 0 || (totalCount % 20) != 0)// 数据已全部加载
                {
                    isRefreshing = false;
                    xListView.stopLoadMore();
                    xListView.showFooterView(false);
                    ToastUtil.showToast(R.string.data_loaded);
                    return;
                }
                xListView.setPullLoadEnable(true);
                // The last row's doctor_id serves as the cursor for the next page. Because it is
                // not "0", loadApplyMsg appends that page's rows.
                loadApplyMsg(applyAdapter.dataSource.get(totalCount - 1).doctor_id);
            }
        });
        loadCurMemberMsg();
    }

    // Fetches the whole current-member list in one request. Rows are parsed one by one with Gson
    // and null results are skipped. They are then sorted and indexed through sortByName and
    // setListData.
    public void loadCurMemberMsg() {
        RequestParams params = new RequestParams();
        params.put("cmd", "0206");
        params.put("doctor_id", doctorid);
        params.put("union_id", unionid);
        llLoading.setVisibility(View.VISIBLE);
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
                llLoading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Hidden here and again in onFinish; either path leaves the overlay gone.
                llLoading.setVisibility(View.GONE);
                // The old rows are dropped as soon as a reply is handled, so an error reply or an
                // empty data array leaves the list blank.
                memberAdapter.dataSource.clear();
                memberAdapter.notifyDataSetChanged();
                if ((response != null) && (!response.toString().isEmpty())) {
                    // optString returns "" for a missing errcode, which falls to the toast branch
                    // instead of throwing.
                    if (response.optString("errcode").equals("0")) {
                        JSONArray data = response.optJSONArray("data");
                        if ((data == null) || (data.length() <= 0)) {
                            return;
                        }
                        List<AllianceMembetModel> models = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            AllianceMembetModel model = new Gson().fromJson(
                                    item.toString(), AllianceMembetModel.class);
                            if (model != null) {
                                models.add(model);
                            }
                        }
                        sortByName(models);
                        // sortByName must run first: setListData records a new section only where
                        // sec differs from the previous row, so it needs equal letters to sit next
                        // to each other.
                        setListData(models);
                    } else {
                        ToastUtil.showToast(response.optString("msg"));
                    }
                }
            }
        });
    }

    // Resets every load state of xListView, the isRefreshing flag and the overlay. Both onSuccess
    // and onFinish of loadApplyMsg call it, so a failed request also ends the spinners.
    private void onLoad() {
        xListView.stopLoadMore();
        xListView.stopRefresh();
        xListView.showFooterView(false);
        isRefreshing = false;
        llLoading.setVisibility(View.GONE);
    }

    // Requests one page of applications. pageid "0" means the first page: the rows are cleared on
    // success and replaced. Any other id appends the reply to the existing rows, which onLoadMore
    // relies on.
    public void loadApplyMsg(final String pageid) {
        RequestParams params = new RequestParams();
        params.put("cmd", "0207");
        params.put("doctor_id", doctorid);
        params.put("union_id", unionid);
        params.put("page_id", pageid);
        if (isRefreshing) {
            llLoading.setVisibility(View.GONE);
        } else {
            llLoading.setVisibility(View.VISIBLE);
        }
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
                onLoad();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                onLoad();
                // Rows are cleared only after a reply arrives, so the old rows stay on screen
                // during a refresh.
                if (StringUtils.isEquals(pageid, "0")) {
                    applyAdapter.dataSource.clear();
                    applyAdapter.notifyDataSetChanged();
                }
                if ((response != null) && (!response.toString().isEmpty())) {
                    try {
                        // Unlike in the member load, getString, getJSONArray and getJSONObject
                        // throw JSONException on a missing or wrongly typed key; the catch below
                        // logs it.
                        if (response.getString("errcode").equals("0")) {
                            JSONArray data = response.getJSONArray("data");
                            if ((data == null) || (data.length() <= 0)) {
                                return;
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                AllianceMembetModel model = new Gson()
                                        .fromJson(item.toString(),
                                                AllianceMembetModel.class);
                                if (model != null) {
                                    applyAdapter.dataSource.add(model);
                                }
                            }
                            applyAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Maps a section string to its one-letter header. A first char in A–Z is kept and a–z is
    // upper-cased by shifting, e.g. 'b' (98) + 65 − 97 = 66 = 'B'. Null, an empty string or any
    // other first char gives "#".
    private String getAlphabet(String str) {
        String result = null;
        if ((str == null) || (str.length() <= 0)) {
            result = String.valueOf("#");
        } else {
            char ch = str.charAt(0);
            if ((ch >= 'A') && (ch <= 'Z')) {
                result = String.valueOf(ch);
            } else if ((ch >= 'a') && (ch <= 'z')) {
                result = String.valueOf((char) ((ch + 'A') - 'a'));
            } else {
                result = String.valueOf("#");
            }
        }
        return result;
    }

    // Switches to current members: shows the side selector, clears the old rows at once and
    // refetches the whole list, so every switch to this tab reloads from the server.
    @OnClick(R.id.llCurMemberTab)
    public void curMemberTab(View view) {
        isCurMemberTab = true;
        ivCurMember.setVisibility(View.VISIBLE);
        ivApply.setVisibility(View.INVISIBLE);
        sideSelector.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        xListView.setVisibility(View.GONE);
        tvCurMemberTab.setSelected(true);
        tvApplyTab.setSelected(false);
        memberAdapter.dataSource.clear();
        memberAdapter.notifyDataSetChanged();
        loadCurMemberMsg();
    }

    // Switches to applications. The side selector is hidden because that list has no letter
    // sections, and the list restarts from page "0".
    @OnClick(R.id.llApplyTab)
    public void applyTab(View view) {
        isCurMemberTab = false;
        ivCurMember.setVisibility(View.INVISIBLE);
        ivApply.setVisibility(View.VISIBLE);
        sideSelector.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        xListView.setVisibility(View.VISIBLE);
        tvCurMemberTab.setSelected(false);
        tvApplyTab.setSelected(true);
        applyAdapter.dataSource.clear();
        applyAdapter.notifyDataSetChanged();
        loadApplyMsg("0");
    }

    @OnItemClick(R.id.xListView)
    public void onClickItem(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    // Serves both lists. getView reads isCurMemberTab, not which instance it is, so a list draws
    // correctly only while the flag matches it. The tab handlers keep that true by hiding the
    // other list. sectionsPos describes only memberAdapter's rows.
    private class MyAdapter extends
            CommonListAdapter<AllianceMembetModel> implements SectionIndexer {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated and its views are looked up once; a reused
            // row takes its holder from the tag. Every visibility and listener below must
            // therefore be set again for the new position.
            ViewHolder vh = null;
            if (null == convertView) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.member_manage_item, null);
                initView(vh, convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            AllianceMembetModel allianceMembetModel = dataSource.get(position);
            if (isCurMemberTab) {
                optionMember(vh, position);
            } else {
                vh.rLCurMemberView.setVisibility(View.GONE);
                vh.rlApplyView.setVisibility(View.VISIBLE);
                // The refuse button carries option 2 and the pass button option 1. Since
                // isCurMemberTab is false here, MyListener sends both to dealApplyRequse.
                vh.tvRefuse.setOnClickListener(new MyListener(vh.tvRefuse,
                        allianceMembetModel.doctor_id, 2, position));
                vh.tvPass.setOnClickListener(new MyListener(vh.tvPass,
                        allianceMembetModel.doctor_id, 1, position));
                // With no image, any pending load for this recycled view is cancelled and the old
                // picture cleared, so the previous row's avatar cannot appear here.
                if (!StringUtils.isEmpty(allianceMembetModel.img)) {
                    ImageLoader.getInstance().displayImage(
                            "http://img.clinicpictures.example/v1/tfs/" + allianceMembetModel.img,
                            vh.ivApplyAvatar);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(vh.ivApplyAvatar);
                    vh.ivApplyAvatar.setImageDrawable(null);
                }
                vh.tvApplyName.setText(allianceMembetModel.doctor_name);
                vh.tvApplyDesc.setText(allianceMembetModel.info);

            }
            return convertView;
        }

        /**
         * Looks up the views of both the member and the application layouts, because one holder
         * serves either layout.
         */
        public void initView(ViewHolder vh, View convertView) {
            vh.rLCurMemberView = (RelativeLayout) convertView
                    .findViewById(R.id.current_member_view);
            vh.rlApplyView = (LinearLayout) convertView
                    .findViewById(R.id.applyView);
            vh.tvAlpha = (TextView) convertView
                    .findViewById(R.id.alphabet_text_view);
            vh.ivCurAvatar = (CircleImageView) convertView
                    .findViewById(R.id.avatar);
            vh.tvCurName = (TextView) convertView
                    .findViewById(R.id.member_name);
            vh.tvCurDesc = (TextView) convertView
                    .findViewById(R.id.member_desc);
            vh.tvSetManager = (TextView) convertView
                    .findViewById(R.id.set_member_manager);
            vh.tvRemove = (TextView) convertView
                    .findViewById(R.id.member_remove);
            vh.ivApplyAvatar = (CircleImageView) convertView
                    .findViewById(R.id.apply_avatar);
            vh.tvApplyName = (TextView) convertView
                    .findViewById(R.id.apply_member_name);
            vh.tvApplyPos = (TextView) convertView
                    .findViewById(R.id.apply_member_pos);
            vh.tvApplyDesc = (TextView) convertView
                    .findViewById(R.id.apply_member_desc);
            vh.tvPass = (TextView) convertView.findViewById(R.id.pass);
            vh.tvRefuse = (TextView) convertView.findViewById(R.id.refuse);
        }

        /**
         * Fills a current-member row. A letter header shows at position 0 and wherever sec differs
         * from the row above: for secs A, A, C the headers show at positions 0 and 2. The buttons
         * then depend on the row's role and on myType.
         */
        private void optionMember(ViewHolder vh, int position) {
            AllianceMembetModel allianceMembetModel = dataSource.get(position);
            vh.rLCurMemberView.setVisibility(View.VISIBLE);
            vh.rlApplyView.setVisibility(View.GONE);
            if (position == 0) {
                vh.tvAlpha.setVisibility(View.VISIBLE);
                vh.tvAlpha.setText(getAlphabet(allianceMembetModel.sec));
            } else {
                AllianceMembetModel preModel = dataSource.get(position - 1);
                if (allianceMembetModel.sec.equals(preModel.sec)) {
                    vh.tvAlpha.setVisibility(View.GONE);
                } else {
                    vh.tvAlpha.setVisibility(View.VISIBLE);
                    vh.tvAlpha.setText(getAlphabet(allianceMembetModel.sec));
                }
            }
            if (!StringUtils.isEmpty(allianceMembetModel.img)) {
                ImageLoader.getInstance().displayImage(
                        "http://img.clinicpictures.example/v1/tfs/" + allianceMembetModel.img,
                        vh.ivCurAvatar);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(vh.ivCurAvatar);
                vh.ivCurAvatar.setImageDrawable(null);
            }
            vh.tvCurName.setText(allianceMembetModel.doctor_name);
            vh.tvCurDesc.setText(allianceMembetModel.info);
            // A master row gets a fixed label with no click action, and its remove button stays
            // hidden. The listener is cleared because a recycled view may still hold one.
            if (StringUtils.isEquals(allianceMembetModel.is_master, "1")) {
                vh.tvRemove.setVisibility(View.GONE);
                vh.tvSetManager.setVisibility(View.VISIBLE);
                vh.tvSetManager.setText("盟主");
                vh.tvSetManager.setOnClickListener(null);
            } else {
                String isAdmin = allianceMembetModel.is_admin;
                // The viewer's own row hides both buttons. The comparison uses the stored account
                // id, the same source as doctorid.
                if (allianceMembetModel.doctor_id.equals(PrefController
                        .getAccount().id)) { // 自己
                    vh.tvSetManager.setVisibility(View.GONE);
                    vh.tvRemove.setVisibility(View.GONE);
                } else if (StringUtils.isEquals(isAdmin, "1")) { // 说明此时是管理员
                    // Option 0 here and option 1 below both reach dealManager through MyListener;
                    // only option 2 goes to delete.
                    if (myType == 1) { // 盟主,可以对他做删除，取消管理员
                        vh.tvSetManager.setVisibility(View.VISIBLE);
                        vh.tvRemove.setVisibility(View.VISIBLE);
                        vh.tvSetManager.setText(R.string.remove_manager);
                        vh.tvSetManager.setOnClickListener(new MyListener(
                                vh.tvSetManager, allianceMembetModel.doctor_id,
                                0, position));
                    } else if (myType == 2) {
                        vh.tvSetManager.setVisibility(View.GONE);
                        vh.tvRemove.setVisibility(View.GONE);
                    }
                } else {// 普通成员,盟主可以对他做增加管理员，删除
                    if (myType == 1) {
                        vh.tvSetManager.setVisibility(View.VISIBLE);
                        vh.tvRemove.setVisibility(View.VISIBLE);
                        vh.tvSetManager.setText(R.string.set_manager);
                        vh.tvSetManager.setOnClickListener(new MyListener(
                                vh.tvSetManager, allianceMembetModel.doctor_id,
                                1, position));
                    } else {
                        // 普通成员，普通成员管理员都都是移除
                        vh.tvSetManager.setVisibility(View.GONE);
                        vh.tvRemove.setVisibility(View.VISIBLE);
                    }
                }
                // The remove listener is set on every non-master row, even where the button is
                // hidden. It carries option 2, which MyListener routes to delete with this row's
                // position.
                vh.tvRemove.setOnClickListener(new MyListener(vh.tvRemove,
                        allianceMembetModel.doctor_id, 2, position));
            }
        }

        @Override
        public Object[] getSections() {
            // One section per SideSelector.ALPHABET entry, in the same order.
            String[] sections = new String[SideSelector.ALPHABET.length];
            for (int i = 0; i < SideSelector.ALPHABET.length; i++) {
                sections[i] = String.valueOf(SideSelector.ALPHABET[i]);
            }
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // The index is cast to a char and looked up in sectionsPos, so 66 looks up "B". A
            // letter with no rows gives -1, and only a sec stored exactly as that character is
            // found.
            String sec = String.valueOf((char) sectionIndex);
            Integer index = sectionsPos.get(sec);
            if (index != null) {
                return index;
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * Binds a click to a row's doctor_id, an option code and the position at bind time. On the
         * member tab, option 2 deletes and any other option goes to dealManager. On the
         * application tab, every option goes to dealApplyRequse.
         */
        class MyListener implements View.OnClickListener {
            private int option;
            /**
             * delete removes the row at this index after its reply, so the index has to still
             * refer to the same row when that reply comes back.
             */
            private int position;
            private TextView tvView;
            private String doctor_id;

            public MyListener(TextView tView, String doctor_id, int option,
                              int position) {
                this.doctor_id = doctor_id;
                this.option = option;
                this.tvView = tView;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (isCurMemberTab) {
                    if (option == 2) {
                        delete(doctor_id, String.valueOf(option), position);
                    } else {
                        dealManager(tvView, doctor_id, String.valueOf(option));
                    }
                } else {
                    dealApplyRequse(doctor_id, String.valueOf(option));
                }
            }
        }

        /**
         * One holder for both layouts. optionMember and the application branch of getView each
         * show their own container and hide the other.
         */
        class ViewHolder {
            TextView tvAlpha;
            // 当前成员信息
            CircleImageView ivCurAvatar;
            TextView tvCurName;
            TextView tvCurDesc;
            TextView tvSetManager;
            TextView tvRemove;
            // 申请界面信息
            CircleImageView ivApplyAvatar;
            TextView tvApplyName;// 申请人姓名
            TextView tvApplyPos;// 申请人职位

            TextView tvApplyDesc;// 申请人描述

            TextView tvPass;

            TextView tvRefuse;

            RelativeLayout rLCurMemberView;
            LinearLayout rlApplyView;
        }
    }

    // Sends the viewer's option for one applicant, passed as option_id. On success it reloads
    // applications from page "0", which replaces the whole list, including any further pages
    // already loaded.
    private void dealApplyRequse(String optionid, final String option) {
        RequestParams params = new RequestParams();
        params.put("cmd", "0403");
        params.put("union_id", unionid);
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("option_id", optionid);
        params.put("option", option);
        // The dialog opened here is closed in onFinish, which runs after success or failure.
        showLoadingDialog();
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if ((response != null) && (!response.toString().isEmpty())) {
                    try {
                        if (response.getString("errcode").equals("0")) {
                            ToastUtil.showToast(response.getString("msg"));
                            loadApplyMsg("0");
                        } else {
                            ToastUtil.showToast(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Sends a manager change for one member with the option code from MyListener (0 or 1). On
    // success it reloads the whole member list so the button labels are redrawn from the server's
    // data.
    private void dealManager(final TextView tv, String optionid,
                             final String option) {
        RequestParams params = new RequestParams();
        params.put("cmd", "0408");
        params.put("union_id", unionid);
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("option_id", optionid);
        params.put("option", option);
        showLoadingDialog();
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

            @Override
            public void onFinish() {
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if ((response != null) && (!response.toString().isEmpty())) {
                    try {
                        if (response.getString("errcode").equals("0")) {
                            ToastUtil.showToast(response.getString("msg"));
                            loadCurMemberMsg();
                        } else {
                            ToastUtil.showToast(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Fills missing sec values with the first pinyin letter of doctor_name, upper-cased, and
    // orders rows by sec. A single row is only filled, because sort never calls the comparator for
    // one element. With several rows the comparator fills sec lazily. Collections.sort is stable,
    // so rows with the same sec keep the server's order.
    private void sortByName(List<AllianceMembetModel> membetModels) {
        if (membetModels.size() == 1) {
            AllianceMembetModel membetModel = membetModels.get(0);
            if (membetModel.sec == null) {
                membetModel.pinyin = PinyinController
                        .getPinyin(membetModel.doctor_name);
                membetModel.sec = String.valueOf(membetModel.pinyin.charAt(0))
                        .toUpperCase();
            }
        } else {
            Collections.sort(membetModels,
                    new Comparator<AllianceMembetModel>() {
                        @Override
                        public int compare(AllianceMembetModel model1,
                                           AllianceMembetModel model2) {
                            if (model1.sec == null) {
                                model1.pinyin = PinyinController
                                        .getPinyin(model1.doctor_name);
                                model1.sec = String.valueOf(
                                        model1.pinyin.charAt(0)).toUpperCase();
                            }
                            if (model2.sec == null) {
                                model2.pinyin = PinyinController
                                        .getPinyin(model2.doctor_name);
                                model2.sec = String.valueOf(
                                        model2.pinyin.charAt(0)).toUpperCase();
                            }
                            // Only sec is compared, and String.compareTo orders by char code, so
                            // an upper-case sec such as "Z" sorts ahead of any lower-case one.
                            return model1.sec.compareTo(model2.sec);
                        }
                    });
        }
    }

    // Records the position of the first row of each run of equal sec values: secs A, A, C, D, D
    // give A→0, C→2, D→3. The map is built before sectionsPos and the adapter data are replaced,
    // so both change together just before the notify.
    private void setListData(List<AllianceMembetModel> dataSource) {
        Map<String, Integer> secsPos = new HashMap<String, Integer>(0);
        AllianceMembetModel membetModel, preModel;
        for (int i = 0, size = dataSource.size(); i < size; i++) {
            membetModel = dataSource.get(i);
            if (i == 0) {
                secsPos.put(membetModel.sec, i);
            } else {
                preModel = dataSource.get(i - 1);
                if (!membetModel.sec.equals(preModel.sec)) {
                    secsPos.put(membetModel.sec, i);
                }
            }
        }
        sectionsPos.clear();
        memberAdapter.dataSource.clear();
        sectionsPos.putAll(secsPos);
        memberAdapter.dataSource.addAll(dataSource);
        memberAdapter.notifyDataSetChanged();
    }

    // Removes one member, passed as option_id. On success it drops the row at the position
    // captured by MyListener instead of reloading the list.
    private void delete(String optionid, String option, final int position) {
        RequestParams params = new RequestParams();
        params.put("cmd", "0411");
        params.put("union_id", unionid);
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("option_id", optionid);
        showLoadingDialog();
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

            // There is no onFinish override here, so the loading dialog is closed in both
            // onFailure and onSuccess.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                closeLoadingDialog();
                if ((response != null) && (!response.toString().isEmpty())) {
                    try {
                        if (response.getString("errcode").equals("0")) {
                            memberAdapter.dataSource.remove(position);
                            memberAdapter.notifyDataSetChanged();
                            ToastUtil.showToast("删除成功");
                        } else {
                            ToastUtil.showToast(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view goes away, the host listener, if one is set, is asked to update its
        // members.
        if (mListener != null) {
            mListener.updateMembers();
        }
    }
}
