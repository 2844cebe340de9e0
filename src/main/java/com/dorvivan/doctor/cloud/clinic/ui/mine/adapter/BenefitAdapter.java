/*
 * Binds income rows from a CommonListAdapter of string maps, keeping a ViewHolder on each recycled
 * row. Each row shows the record's note, time, the doctor's income, the patient's payment and the
 * status, with both amounts followed by the currency unit.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.yiyuntong.R;

import java.util.Map;

/**
 * Income records, one map a row with the keys status, create_time, income, info and user_price.
 */
public class BenefitAdapter extends CommonListAdapter<Map<String, String>> {
	private Context mContext;

	public BenefitAdapter() {
		mContext = DoctorApplication.getDoctorContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// The holder is created only for a newly inflated row; recycled rows reuse the one
			// stored in the tag.
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_benefit_adapter, parent, false);
			vh.tvInfo = (TextView) convertView.findViewById(R.id.tvBenefitInfo);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tvBenefitTime);
			vh.tvIncome = (TextView) convertView.findViewById(R.id.tvBenefitIncome);
			vh.tvUserPrice = (TextView) convertView.findViewById(R.id.tvBenefitUserPrice);
			vh.tvStatus = (TextView) convertView.findViewById(R.id.tvBenefitStatus);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = getItem(position);
		vh.tvInfo.setText(map.get("info"));// 收支说明
		vh.tvTime.setText(map.get("create_time"));// 时间
		// A missing key shows as the text "null 元", since string concatenation prints null.
		vh.tvIncome.setText(map.get("income") + " 元");// 收入
		vh.tvUserPrice.setText("患者支付 " + map.get("user_price") + " 元");
		vh.tvStatus.setText(map.get("status"));// 状态
		return convertView;
	}

	class ViewHolder {
		TextView tvInfo;
		TextView tvTime;
		TextView tvIncome;
		TextView tvUserPrice;
		TextView tvStatus;
	}
}
