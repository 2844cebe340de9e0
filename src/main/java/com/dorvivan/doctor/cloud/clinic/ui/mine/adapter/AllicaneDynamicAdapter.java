/*
 * Renders industry-update entries, each a Map from the inherited dataSource, into
 * fragment_my_activity_item rows. Each row shows a source, title, content, time and one image.
 * getView either inflates a row and calls createItemView to fill a new holder, or reuses the
 * holder from the tag. It then binds the map values, with fallbacks for missing keys. The current
 * holder lives in the viewHolder field, which createItemView and showItem both read, so both must
 * run inside getView after that field is set for the same row.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.Map;

/**
 * 医盟-行业动态 adapter
 */
public class AllicaneDynamicAdapter extends CommonListAdapter<Map> {

    private Context mContext;
    /**
     * getView, createItemView and showItem share this field; it refers to the holder of the row
     * being bound at that moment.
     */
    private ViewHolder viewHolder;

    public AllicaneDynamicAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets a fresh holder before createItemView runs, because createItemView writes
        // into the viewHolder field.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_my_activity_item, null);

            createItemView(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // dataSource comes from CommonListAdapter. Values are read with toString, so any object
        // type in the map is shown in its string form.
        Map data = dataSource.get(position);
        // 创建人
        String userName = "";
        // Missing keys get fallbacks: empty text for source and time, and a fixed no-data string
        // for title and content.
        if (data.get("user_name") == null) {
            userName = "";
        } else {
            userName = data.get("user_name").toString();
        }
        viewHolder.tvCreator.setText("来源 ："+userName);

        // 动态标题
        String title = null;
        if (data.get("title") == null) {
            title = "暂无数据";
        } else {
            title = data.get("title").toString();
        }
        viewHolder.tvDynamicTitle.setText(title);

        // 动态内容
        String content;
        if (data.get("content") == null) {
            content = "暂无数据";
        } else {
            content = data.get("content").toString();
        }
        viewHolder.tvSmallContent.setText(content);

        // 发布时间
        String createTime;
        if (data.get("pass_time") == null) {
            createTime = "";
        } else
            createTime = data.get("pass_time").toString();
        viewHolder.tvTime.setText(createTime);

        // 配图
        String img;
        // A missing img gives an empty name, so the request uses the bare image-server prefix; the
        // loading and error drawables are passed through Utils.getImageOptions.
        if (data.get("img") == null) {
            img = "";
        } else
            img = data.get("img").toString();
        ImageLoader.getInstance().displayImage("http://img.care.example/v1/tfs/" + img,
                viewHolder.ivSmallImg,
                Utils.getImageOptions(R.drawable.img_loading,
                        R.drawable.img_loading_error));
        // This runs last, so the spacer's visibility is set on every bind, including recycled
        // rows.
        showItem(position);
        return convertView;
    }

    /**
     * 显示隐藏View
     *
     * @param position
     */
    private void showItem(int position) {
        // The first row hides its emptyView and every later row shows it, so rows 0, 1 and 2 give
        // gone, visible, visible.
        if (position == 0) {
            viewHolder.emptyView.setVisibility(View.GONE);
        } else {
            viewHolder.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化ItemView
     */
    private void createItemView(View view) {
        // emptyView
        viewHolder.emptyView = view.findViewById(R.id.dynamic_empty_view);
        // tvDynamicState
        viewHolder.tvDynamicState = (TextView) view
                .findViewById(R.id.dynamic_state);
        // tvDynamicTitle
        viewHolder.tvDynamicTitle = (TextView) view
                .findViewById(R.id.dynamic_titles);
        // allianceActView
        viewHolder.allianceActView = (LinearLayout) view
                .findViewById(R.id.alliance_act_view);
        // allianceDynamicView
        viewHolder.allianceDynamicView = (LinearLayout) view
                .findViewById(R.id.alliance_dynamic_view);
        // ivSmallImg
        viewHolder.ivSmallImg = (ImageView) view
                .findViewById(R.id.dynamic_small_pic);
        // tvSmallContent
        viewHolder.tvSmallContent = (TextView) view
                .findViewById(R.id.dynamic_small_content);
        // tvCreator
        viewHolder.tvCreator = (TextView) view
                .findViewById(R.id.dynamic_creator);
        // tvTime
        viewHolder.tvTime = (TextView) view.findViewById(R.id.dynamic_times);
        // tvMeDynamic
        viewHolder.tvMeDynamic = (LinearLayout) view
                .findViewById(R.id.fragment_dynamic);
    }

    /**
     * Holds the views found by createItemView; getView writes only the source, title, content,
     * time, image and spacer views.
     */
    class ViewHolder {
        // emptyView
        View emptyView;
        // tvMeDynamic
        LinearLayout tvMeDynamic;
        // allianceActView
        LinearLayout allianceActView;
        // allianceDynamicView
        LinearLayout allianceDynamicView;
        // tvDynamicState
        TextView tvDynamicState;
        // tvDynamicTitle
        TextView tvDynamicTitle;
        // ivBigImg
        ImageView ivBigImg;
        // tvActTime
        TextView tvActTime;
        // tvBigContent
        TextView tvBigContent;
        // ivSmallImg
        ImageView ivSmallImg;
        // tvSmallContent
        TextView tvSmallContent;
        // tvCreator
        TextView tvCreator;
        // tvTime
        TextView tvTime;
    }
}
