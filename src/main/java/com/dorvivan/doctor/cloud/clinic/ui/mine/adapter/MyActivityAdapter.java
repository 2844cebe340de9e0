/*
 * Binds Map records of activities into rows that show the sponsor, begin and end times, place and
 * participant count. getView assigns the shared viewHolder field, from a new holder or from the
 * recycled row's tag, and only then calls createItemView and showItem, which read that field
 * instead of taking a holder argument. Each value comes from a fixed map key, and a missing or
 * null value becomes an empty string before it is displayed.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.Map;

/**
 * Items are raw Maps read by the keys master, start_time, end_time, site and num.
 */
public class MyActivityAdapter extends CommonListAdapter<Map> {		
	private Context mContext;
	/**
	 * Holds the holder of the row currently being bound; createItemView and showItem depend on
	 * getView having set it first, so they are valid only inside a getView call.
	 */
	private ViewHolder viewHolder;
	
	public MyActivityAdapter(Context context){
		mContext=context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.fragment_my_yimengactivity_item, null);
			// Must follow the new ViewHolder assignment, because it writes the looked-up views
			// into the viewHolder field.
			createItemView(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// dataSource comes from CommonListAdapter; each value is converted with toString, so it
		// may be a number or a string.
		Map data=dataSource.get(position);
		String master=data.get("master")==null?"":data.get("master").toString();
		viewHolder.tvSponser.setText(master);
		String start_time=data.get("start_time")==null?"":data.get("start_time").toString();
		// The timestamp is passed as a string, "" when the key is missing, and formatted with the
		// pattern shown; the end time below is handled the same way.
		viewHolder.tvBeginTime.setText(Utils.getDateFromTimestamp(start_time, "yyyy-MM-dd HH:mm:ss"));
		String end_time=data.get("end_time")==null?"":data.get("end_time").toString();
		viewHolder.tvEndTime.setText(Utils.getDateFromTimestamp(end_time, "yyyy-MM-dd HH:mm:ss"));
		String site=data.get("site")==null?"":data.get("site").toString();
		viewHolder.tvActAddr.setText(site);
		String num=data.get("num")==null?"":data.get("num").toString();
		// The denominator is always 50. For example, num 12 shows " 12/50", and a missing num
		// shows " /50".
		viewHolder.tvActNum.setText(" "+num+"/50");
		// Reads the viewHolder field, so it must come after the field is set for this row.
		showItem(position);
		return convertView;
	}
	
	private void showItem(int position){
		// emptyView is not bound in this layout
		if(viewHolder.emptyView==null){
			return;
		}
		// Position 0 hides the spacer above the first row; every later position shows it.
		if(position==0){
			viewHolder.emptyView.setVisibility(View.GONE);
		}else{
			viewHolder.emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks up every view in the row, including several that getView does not fill.
	 */
	private void createItemView(View convertView){
		viewHolder.tvSponser = (TextView) convertView.findViewById(R.id.activity_sponser01);
		viewHolder.tvActAddr = (TextView) convertView.findViewById(R.id.activity_addr01);
		viewHolder.tvActNum = (TextView) convertView.findViewById(R.id.activity_partNum01);
		viewHolder.tvActivityCreator=(TextView)convertView.findViewById(R.id.activity_creator);
		 viewHolder.tvActivityTiem = (TextView) convertView.findViewById(R.id.activity_time);
		viewHolder.tvBeginTime=(TextView)convertView.findViewById(R.id.begin_time);
		viewHolder.tvEndTime=(TextView)convertView.findViewById(R.id.end_time);
		viewHolder.tvActivitytitle=(TextView)convertView.findViewById(R.id.yimeng_activity_title);
		viewHolder.tvActivitycontent=(TextView)convertView.findViewById(R.id.yimeng_activity_neirong);
		viewHolder.imgActivityone=(ImageView)convertView.findViewById(R.id.one);
		viewHolder.imgActivitytwo=(ImageView)convertView.findViewById(R.id.two);
		viewHolder.imgActivitythree=(ImageView)convertView.findViewById(R.id.three);
		viewHolder.imgActivityone01=(ImageView)convertView.findViewById(R.id.one01);
		viewHolder.imgActivitytwo01=(ImageView)convertView.findViewById(R.id.two01);
		viewHolder.imgActivitythree01=(ImageView)convertView.findViewById(R.id.three01);
	}
	
	/**
	 * Caches one row's views; the trailing comments name what each field shows.
	 */
	class ViewHolder{
		View emptyView;
		TextView tvSponser;//保荐人
		TextView tvActivityCreator;//活动创建人
		TextView tvActivityTiem;//活动创建时间
		TextView tvActAddr;//活动地址
		TextView tvActivitytitle;//活动标题
		TextView tvActivitycontent;//活动内容
		TextView tvBeginTime;//开始时间
		TextView tvEndTime;//结束时间
		TextView tvActNum;//参与人数
		ImageView imgActivityone;
		ImageView imgActivitytwo;
		ImageView imgActivitythree;
		ImageView imgActivityone01;
		ImageView imgActivitytwo01;
		ImageView imgActivitythree01;
		LinearLayout tvMeDynamic;
	}
}
