/*
 * Shows the users who liked a post, each row with a rounded avatar, the name, and hospital with
 * department. Rows reuse their views through ViewHolder and turn missing text fields into empty
 * strings. The avatar loads asynchronously through the shared BitmapUtils, and the result is
 * copied onto the row only if the row has not started a newer load.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.yiyuntong.R;

import java.util.List;

public class DynamicLikeAdapter extends BaseAdapter{
	private Context context;
	private List<DynamicModel.Data.Favour> favourList;
	private BitmapUtils bUtils;
	private LayoutInflater inflater;
	public DynamicLikeAdapter(Context context, List<DynamicModel.Data.Favour> favourList, BitmapUtils bUtils) {
		super();
		this.context = context;
		// Kept by reference, not copied, so changes to the caller's list show once the list is
		// redrawn.
		this.favourList = favourList;
		this.bUtils = bUtils;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return favourList.size();
	}

	@Override
	public Object getItem(int position) {
		return favourList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dynamiclike, null);
			vh.userImg = (RoundedImageView) convertView.findViewById(R.id.dynamicLike_userImg);
			vh.userName = (TextView) convertView.findViewById(R.id.dynamicLike_userName);
			vh.hosName = (TextView) convertView.findViewById(R.id.dynamicLike_hosName);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		DynamicModel.Data.Favour favour = favourList.get(position);
		// Null fields become empty strings so the concatenation and equals below never see null; a
		// null img still requests the bare image prefix.
		String img = favour.img == null ? "": favour.img;
		String name = favour.name == null ? "" : favour.name;
		String hos_name = favour.hos_name == null ? "" : favour.hos_name;
		String dep_name = favour.dep_name == null ? "" : favour.dep_name;
		String depName = "";
		// The separator is added only with a department: hospital H and department D give "H | D",
		// H alone gives "H", and D alone gives " | D".
		if(!dep_name.equals("")){
			depName = " | "+ dep_name;
		}
		vh.userName.setText(name);
		vh.hosName.setText(hos_name+depName);
		// The load targets a throwaway ImageView, which the row's avatar keeps as its tag: only the
		// row's latest load writes into it, its bitmap or, on failure, the load-failed image.
		ImageView image=new ImageView(context);
		vh.userImg.setTag(image);
		// Fixed image host prefix plus the stored image path.
		bUtils.display(image, "http://img.clinic-cloud.example/v1/tfs/" + img, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View container, String arg1, Drawable drawable) {
				// == compares references with the avatar's current tag, so a recycled row that has
				// set a newer tag ignores this result.
				if(vh.userImg.getTag() == container){
					vh.userImg.setImageDrawable(drawable);
				}
			}

			@Override
			public void onLoadCompleted(View container, String arg1, Bitmap bit, BitmapDisplayConfig arg3,
					BitmapLoadFrom arg4) {
				if(vh.userImg.getTag() == container){
					vh.userImg.setImageBitmap(bit);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's three child views, found once per inflated row and kept as the row view's
	 * tag.
	 */
	class ViewHolder {
		/*动态点赞数据展现区(界面)*/
		RoundedImageView userImg; // 点赞用户的头像
		TextView userName; // 名字
		TextView hosName; // 医院名字和科室名字
	}
	 
}
