/*
 * Renders one withdrawal record per row from a map of string fields. getView recycles the row,
 * stores its ViewHolder in the shared vh field and sets the visibility of emptyView. fillItem then
 * writes the map's status, masked id, time, amounts, fee and card into that holder, so fillItem
 * must only run after getView has set vh.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.yiyuntong.R;

import java.util.Map;

public class WithDrawAdapter extends CommonListAdapter<Map<String, String>> {
	private Context mContext;
	ViewHolder vh;
	/**
	 * Takes its Context from DoctorApplication instead of a constructor argument.
	 */
	public WithDrawAdapter(){
		mContext = DoctorApplication.getDoctorContext();
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_my_withdraw_item, null);
			vh.emptyView = (TextView) convertView.findViewById(R.id.tvMoneyLabel);
			vh.emptyView = convertView.findViewById(R.id.empty_view);
			vh.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			vh.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			vh.tvWithDraw = (TextView) convertView.findViewById(R.id.tvWithDraw);
			vh.tvRate = (TextView) convertView.findViewById(R.id.tvRate);
			vh.tvCard = (TextView) convertView.findViewById(R.id.tvCard);
			vh.tvRealIncom = (TextView) convertView.findViewById(R.id.tvRealIncome);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// emptyView is hidden only at position 0; because rows are recycled, the else branch must
		// set it visible again, or a reused first-row view would stay hidden at another position.
		if (position == 0) {
			vh.emptyView.setVisibility(View.GONE);
		} else {
			vh.emptyView.setVisibility(View.VISIBLE);
		}
		Map<String, String> map = dataSource.get(position);
		Log.i("aaaaaaaa", ""+map);
		fillItem(map);
		return convertView;
	}
	class ViewHolder {
		public View emptyView;
		public TextView tvStatus;
		public TextView tvNumber;
		public TextView tvTime;
		public TextView tvWithDraw;
		public TextView tvRate;
		public TextView tvCard;
		public TextView tvRealIncom;

	}
	private void fillItem(Map<String, String> map) {
		vh.tvStatus.setText(map.get("status"));//处理状态
		String id = map.get("id");
		// Keeps the first four and last five characters: an id "20160512ABCDE98765" shows as
		// "2016***98765". The id must be non-null and at least five characters long, or substring
		// throws.
		String idStart = id.substring(0, 4);
		String idEnd = id.substring(id.length()-5, id.length());
		String maskedId = idStart+"***"+idEnd;
		Log.i("aaaaaaaa", ""+maskedId);
		vh.tvNumber.setText("("+maskedId+")");//交易号
		vh.tvTime.setText(map.get("create_time"));//申请时间
		// Each amount is prefixed with its label string from resources; a missing key is
		// concatenated as the text null.
		vh.tvWithDraw.setText(mContext.getString(R.string.with_draw)+map.get("money")+" 元");//提现金额
		vh.tvRate.setText(mContext.getString(R.string.tax_rate)+map.get("fee"));//手续费
		vh.tvCard.setText(map.get("bank_card"));//提现的银行卡
		vh.tvRealIncom.setText(mContext.getString(R.string.real_income)+map.get("real_money"));//实际到账金额
	}
}
