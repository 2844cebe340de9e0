/*
 * Binds activity records, each a string map, to rows of item_activefragment, filling text fields
 * and up to three rows of thumbnail images. getView reuses rows through a ViewHolder kept in the
 * view tag, reads fixed keys from the map, and passes the comma-separated img value to addImg.
 * addImg empties and refills the three image rows. Images load asynchronously through the one
 * BitmapUtils built in the constructor, so every row shares its disk cache and five-thread pool.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorvivan.yiyuntong.R;

import java.util.List;
import java.util.Map;

public class ActiveFragmentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> activeList;
	// 图片下载
	private BitmapUtils bUtils;

	public ActiveFragmentAdapter(Context context,
			List<Map<String, String>> activeList) {
		this.context = context;
		this.activeList = activeList;
		inflater = LayoutInflater.from(context);

		// Cached images are written to a yiyuntong/image folder under the external storage root,
		// and the same placeholder drawable stands for both loading and failure.
		bUtils = new BitmapUtils(context, Environment.getExternalStorageDirectory() + "/yiyuntong/image");

		bUtils.configDiskCacheEnabled(true);
		bUtils.configThreadPoolSize(5);
		bUtils.configDefaultLoadingImage(R.drawable.default_face);
		bUtils.configDefaultLoadFailedImage(R.drawable.default_face);
	}

	@Override
	public int getCount() {
		return activeList.size();
	}

	@Override
	public Object getItem(int position) {
		return activeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder from its tag, so findViewById runs only on first inflation.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_activefragment, null);

			vh.title = (TextView) convertView
					.findViewById(R.id.activeFragment_title);
			vh.content = (TextView) convertView
					.findViewById(R.id.activeFragment_content);
			vh.master = (TextView) convertView
					.findViewById(R.id.activeFragment_master);
			vh.site = (TextView) convertView
					.findViewById(R.id.activeFragment_site);
			vh.startTime = (TextView) convertView
					.findViewById(R.id.activeFragment_startTime);
			vh.endTime = (TextView) convertView
					.findViewById(R.id.activeFragment_endTime);
			vh.num = (TextView) convertView.findViewById(R.id.activeFragment_num);
			vh.maxNum = (TextView) convertView.findViewById(R.id.activeFragment_maxNum);
			vh.passTime = (TextView) convertView
					.findViewById(R.id.activeFragment_createTime);
			vh.sourceName = (TextView) convertView
					.findViewById(R.id.activeFragment_sourceName);
			vh.img_dynamic1 = (LinearLayout) convertView
					.findViewById(R.id.img_dynamic1);
			vh.img_dynamic2 = (LinearLayout) convertView
					.findViewById(R.id.img_dynamic2);
			vh.img_dynamic3 = (LinearLayout) convertView
					.findViewById(R.id.img_dynamic3);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Each value is read by key, and a missing key yields null.
		Map<String, String> map = activeList.get(position);

		String title = map.get("title");
		String content = map.get("content");
		String doctor_name = map.get("doctor_name"); // 来源
		String pass_time = map.get("pass_time");
		String master = map.get("master");
		String start_time = map.get("start_time");
		String end_time = map.get("end_time");
		String site = map.get("site");
		String num = map.get("num");
		String max_num = map.get("max_num");
		String img = map.get("img");

		vh.title.setText(title);
		vh.content.setText(content);
		vh.sourceName.setText("来源："+doctor_name);
		vh.passTime.setText(pass_time);
		vh.master.setText(master);
		vh.startTime.setText(start_time);
		vh.endTime.setText(end_time);
		vh.site.setText(site);
		// A max_num of "0" means no cap, so the count is blanked and a fixed label is shown
		// instead. Otherwise the two views read as a fraction: num 3 and max_num 20 show "3/"
		// beside "20".
		if(max_num.equals("0")){
			vh.num.setText("");
			vh.maxNum.setText("不限制");
		}else{
			vh.num.setText(num+"/");
			vh.maxNum.setText(max_num);
		}
		
		// This runs on every bind, recycled or not, because addImg first empties the image rows
		// left by the previous item.
		addImg(img, vh.img_dynamic1, vh.img_dynamic2, vh.img_dynamic3);

		return convertView;
	}

	/**
	 * Caches the row's child views so getView can rebind without lookups; it is stored as the
	 * row's tag.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
		TextView master, num, maxNum;
		TextView site, startTime, endTime;
		TextView sourceName, passTime;
		LinearLayout img_dynamic1, img_dynamic2, img_dynamic3;
	}

	/**
	 * 创建图片
	 * */
	private void addImg(String img, LinearLayout img_dynamic1,
			LinearLayout img_dynamic2, LinearLayout img_dynamic3) {
		// 由于重用布局，图片清空
		img_dynamic1.removeAllViews();
		img_dynamic2.removeAllViews();
		img_dynamic3.removeAllViews();

		ImageView childView;
		LinearLayout.LayoutParams params;
		// A comma marks several images. "a,b,c,d" splits into four names, and each becomes a
		// 120-by-120 view; indices 0–2 go to the first row and index 3 to the second. Only indices
		// 0 to 8 are placed in a row.
		if (img.contains(",")) { // 多图
			String imgs[] = img.split(",");

			for (int i = 0; i < imgs.length; i++) {
				childView = (ImageView) inflater.inflate(
						R.layout.childview_dynamic_simg, null);
				// Each name is appended to a fixed image-server prefix to form the URL that
				// BitmapUtils loads into the view.
				bUtils.display(childView, "http://img.care.example/v1/tfs/"
						+ imgs[i]);
				// LayoutParams takes raw pixel sizes, not density-independent units.
				params = new LinearLayout.LayoutParams(120, 120);
				childView.setLayoutParams(params);

				if (i < 3) { // 1~3个图片
					img_dynamic1.addView(childView);
				} else if (i < 6) { // 4~6个图片
					img_dynamic2.addView(childView);
				} else if (i < 9) { // 7~9个图片
					img_dynamic3.addView(childView);
				}
			}
		} else { // 单图
			// A value without commas is one image shown larger, at 338 by 338 pixels, in the first
			// row. An empty string adds nothing, which leaves all three rows empty.
			if (!img.equals("")) {
				childView = (ImageView) inflater.inflate(
						R.layout.childview_dynamic_limg, null);
				bUtils.display(childView, "http://img.care.example/v1/tfs/" + img);
				params = new LinearLayout.LayoutParams(338, 338);
				childView.setLayoutParams(params);
				img_dynamic1.addView(childView);
			}
		}

	}

}
