/*
 * Binds DonateGiftModel entries into rows that show a name and a count, with minus and plus
 * buttons that change giftNum in place. getView reuses rows through a ViewHolder kept in the view
 * tag and in the shared vh field. initItem reads that field, so it is correct only right after
 * getView has set vh. Each click changes the model at the captured position and calls
 * notifyDataSetChanged, so the list redraws the new count.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.model.DonateGiftModel;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.yiyuntong.R;

public class DonateGiftAdpter extends CommonListAdapter<DonateGiftModel> {

	private Context mContext;

	public DonateGiftAdpter() {
		mContext = DoctorApplication.getInstance().getApplicationContext();
	}

	// 减
	private final int MINUS = 0;
	// 加
	private final int ADD = 1;
	ViewHolder vh;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_donate_gift__item, null);
			createItem(convertView);// 初始化控件
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		initItem(position);
		return convertView;
	}

	private void initItem(int position) {
		// The divider line is hidden above the first row only.
		if (position == 0) {
			vh.itemLine.setVisibility(View.GONE);
		} else {
			vh.itemLine.setVisibility(View.VISIBLE);
		}
		DonateGiftModel model = dataSource.get(position);
		// The name is written only when giftName has content; otherwise the view keeps the text it
		// already holds.
		if (!StringUtils.isEmpty(model.giftName))
			vh.tvGiftName.setText(model.giftName);
		vh.tvGiftNum.setText(String.valueOf(model.giftNum));

		// 减
		vh.btnMinus.setOnClickListener(new OnItemViewClickListener(position,
				MINUS));
		// 加
		vh.btnAdd.setOnClickListener(new OnItemViewClickListener(position, ADD));
	}

	private void createItem(View convertView) {
		vh.itemLine = convertView.findViewById(R.id.item_line);
		vh.ivImg = (RoundedImageView) convertView.findViewById(R.id.product_img);
		vh.tvGiftName = (TextView) convertView.findViewById(R.id.product_name);
		vh.tvGiftNum = (TextView) convertView.findViewById(R.id.product_num);
		vh.btnMinus = (ImageButton) convertView.findViewById(R.id.minus);
		vh.btnAdd = (ImageButton) convertView.findViewById(R.id.add);
	}

	/**
	 * operate is MINUS or ADD. Any other value leaves the model unchanged but still refreshes the
	 * list.
	 */
	class OnItemViewClickListener implements OnClickListener {
		int position;
		int operate;// 增、减
		public OnItemViewClickListener(int position, int operate){
			this.position = position;
			this.operate = operate;
		}
		@Override
		public void onClick(View v) {
			DonateGiftModel model = dataSource.get(position);
			switch (operate) {
			case MINUS:
				// Decrementing stops at zero: 1 becomes 0, and 0 stays 0. Incrementing has no
				// upper limit.
				if (model.giftNum > 0)
					--model.giftNum;
				break;
			case ADD:
				++model.giftNum;
				break;
			}
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		View itemLine;
		RoundedImageView ivImg;
		TextView tvGiftName;
		TextView tvGiftNum;
		ImageButton btnMinus;
		ImageButton btnAdd;
	}
}
