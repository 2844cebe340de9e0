/*
 * Binds a list of cloud-reception messages to rows showing avatar, name, text and time, reusing
 * row views through a ViewHolder kept in each view's tag. The adapter holds the caller's list
 * object itself, so the caller changes that list and then notifies the adapter. getItemId is
 * simply the row position.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.ui.message.models.MsgModel;
import com.dorvivan.yiyuntong.R;

import java.util.List;

/**
 * Cloud reception messages, one patient a row. The name view's tag is the patient's chat id
 * ("user" + uid) and the avatar's tag the picture name, which the list's click reads.
 */
public class CloudAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MsgModel.MSGData> datas;

	public CloudAdapter(Context context, List<MsgModel.MSGData> datas) {
		inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four child views are looked up once. Recycled rows return
		// the holder from their tag, so the lookups are not repeated while scrolling.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cloud_adapter, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvCloudContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvCloudTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgModel.MSGData data = datas.get(position);
		holder.tvName.setText(data.username);
		// Both tags are rewritten on every bind, because a recycled row may still carry the
		// previous patient's chat id and picture name when the list's click reads them.
		holder.tvName.setTag("user" + data.uid);
		holder.avatar.setTag(data.img);
		// Only the picture name varies. It is appended to a fixed image path prefix, and the
		// loader fills the avatar view it is given.
		ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + data.img, holder.avatar);
		holder.tvContent.setText(data.content);
		holder.tvTime.setText(data.create_time);
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
	}
}
