/*
 * Binds patient health records to rows showing a title, time, content and the first picture of the
 * record. A record whose four fields are all null serves as the empty marker: the record layout is
 * hidden and the no-data text is shown instead. Views are looked up once per inflated row and kept
 * in a holder stored as the row's tag.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.PatientHealthModel;
import com.dorvivan.yiyuntong.R;

public class PatientDetailsHealthAdapter extends CommonListAdapter<PatientHealthModel> {
	private Context mContext;

	public PatientDetailsHealthAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.patient_health_item, null);
			viewHolder.rlHealth = (RelativeLayout) convertView.findViewById(R.id.rlHealth);
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.health_image);
			viewHolder.tvHealthTitle = (TextView) convertView.findViewById(R.id.health_title);
			viewHolder.tvHealthTime = (TextView) convertView.findViewById(R.id.health_time);
			viewHolder.tvHealthContent = (TextView) convertView.findViewById(R.id.health_content);
			viewHolder.tvNotData = (TextView) convertView.findViewById(R.id.not_data_health);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PatientHealthModel model = dataSource.get(position);
		// Both visibilities are set in each branch because a recycled row may come from the
		// opposite state.
		if(model.create_time == null && model.title == null && model.content == null && model.img == null){
			viewHolder.rlHealth.setVisibility(View.GONE);
			viewHolder.tvNotData.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rlHealth.setVisibility(View.VISIBLE);
			viewHolder.tvNotData.setVisibility(View.GONE);
		}
		viewHolder.tvHealthContent.setText(model.content);
		viewHolder.tvHealthTitle.setText(model.title);
		viewHolder.tvHealthTime.setText(model.create_time);
		// A null address clears the picture of the record this row showed before, and its pending load.
		ImageLoader.getInstance().displayImage(null, viewHolder.ivImg);
		if (model.img != null) {
			// The image field may list several comma-separated names and only the first is loaded;
			// "a.jpg,b.jpg" loads a.jpg.
			String[] split = model.img.split(",");
			// A value made only of commas, such as ",,", splits to an empty array because trailing
			// empty parts are dropped, so nothing loads and the row keeps the picture cleared
			// above.
			if(split.length!=0){
				ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/" + split[0],viewHolder.ivImg);
			}
		}
		
		return convertView;
	}
	class ViewHolder {
		ImageView ivImg;
		RelativeLayout rlHealth;
		TextView tvHealthTitle;
		TextView tvHealthTime;
		TextView tvHealthContent;
		TextView tvNotData;
	}
}
