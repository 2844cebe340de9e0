/*
 * Binds a list of scheduled orders to list rows, reusing recycled rows through a holder kept in
 * the view tag. Each row shows the patient's avatar and name, the booked time span and a status
 * label, with the span ending 20 minutes per unit of the order's num after its start.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.model.ScheduleModel;
import com.dorvivan.yiyuntong.R;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ScheduleModel.OrderedData> list;

	public ScheduleAdapter(Context context, List<ScheduleModel.OrderedData> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once, then stored as the tag; a
		// recycled row only reads the holder back, so every field below must be reset for the new
		// position.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_schedule, null);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAlreadyOrder = (TextView) convertView
					.findViewById(R.id.tvAlreadyOrder);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ScheduleModel.OrderedData order = list.get(position);
		ImageLoader.getInstance().displayImage(
				"http://img.clinic.example/v1/tfs/" + order.img, holder.avatar);
		holder.tvName.setText(order.username);
		holder.tvName.setTag(order);
		// A null or empty num counts as zero, giving a span that starts and ends at the same time;
		// a non-numeric value makes parseInt throw.
		int num = 0;
		if (order.num != null && !order.num.isEmpty())
			num = Integer.parseInt(order.num);
		// time_id must have numeric hour and minute parts around a colon; for example "09:30" with
		// num "3" gives 570 + 60 = 630 minutes, shown as "09:30 - 10:30", and hours past 23 are
		// not wrapped.
		int endTime = Integer.parseInt(order.time_id.split(":")[0]) * 60
				+ Integer.parseInt(order.time_id.split(":")[1]) + num * 20;
		holder.tvAlreadyOrder.setText(order.time_id + " - "
				+ String.format("%02d", endTime / 60) + ":"
				+ String.format("%02d", endTime % 60));
		// Status "0", "1" and "2" pick the reservation, paid and finished strings; any other value
		// falls through to the cancel string, and a null status throws.
		holder.tvStatus
				.setText(order.status.equals("0") ? DoctorApplication
						.getDoctorContext().getString(R.string.get_reservation)
						: order.status.equals("1") ? DoctorApplication
								.getDoctorContext().getString(
										R.string.already_pay)
								: order.status.equals("2") ? DoctorApplication
										.getDoctorContext().getString(
												R.string.finish)
										: DoctorApplication.getDoctorContext()
												.getString(R.string.cancel));
		return convertView;

	}

	class ViewHolder {
		public CircleImageView avatar;
		public TextView tvName, tvAlreadyOrder, tvStatus;
	}

}
