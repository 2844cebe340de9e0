/*
 * Shows one health record's title, text and pictures, all taken from the extras of the launching
 * intent. The "img" extra is split into image names that back a grid, and each cell loads its
 * picture from a fixed base address followed by that name. Tapping a cell opens the image viewer
 * with the unsplit name list and the tapped position, so that screen can start at the chosen
 * picture.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.ScaleImgActivity;
import com.dorvivan.yiyuntong.R;

@ContentView(value = R.layout.activtiy_healthdetails)
public class HealthDetailsActivity extends BaseActivity {
	@ViewInject(value = R.id.tittletextview)
	private TextView tittleTextView;
	@ViewInject(value = R.id.tv_content)
	private TextView contentTextView;
	@ViewInject(value = R.id.gridviewimage)
	private GridView gridView;
	/**
	 * Created in onCreate before the adapter is attached, because getView uses it to load every
	 * cell.
	 */
	private BitmapUtils bitmapUtils;
	private GrivateAdapter adapter;
	/**
	 * Read by getCount, getItem and getView, so it must be set before the adapter is attached or
	 * the grid would see a null array.
	 */
	private String[] imageString;
	/**
	 * Kept unsplit because the viewer receives the raw comma-separated string.
	 */
	private String imString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionBarLeft.setText("返回");
		tvTitle.setText("健康档案详情");
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		tittleTextView.setText(title);
		contentTextView.setText(content);
		imString = getIntent().getStringExtra("img");
		// "img" holds comma-separated image names, so "a.jpg,b.jpg" gives two grid cells; a
		// record without pictures gives none.
		imageString = TextUtils.isEmpty(imString) ? new String[0] : imString.split(",");
		bitmapUtils = new BitmapUtils(mContext);
		adapter = new GrivateAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ScaleImgActivity.class);
				intent.putExtra("img", imString);
				// The grid position equals the index in the split array, so tapping the second
				// cell of "a.jpg,b.jpg" sends index 1, which points at b.jpg.
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * Serves one cell per image name in imageString and recycles cell views through a ViewHolder.
	 */
	private class GrivateAdapter extends BaseAdapter {

		public GrivateAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new cell is inflated once and its ImageView is cached in the tag, so recycled
			// cells reuse that holder instead of searching the layout again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_onlyimageview, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The name is appended to the base address unchanged, so it must already be a path
			// segment the server accepts.
			bitmapUtils.display(viewHolder.imageView,
					"http://img.clinic.example/v1/tfs/" + imageString[position]);
			return convertView;
		}

		@Override
		public int getCount() {
			return imageString.length;
		}

		@Override
		public Object getItem(int position) {
			return imageString[position];
		}

		@Override
		public long getItemId(int position) {
			// There are no stable ids, so the position also serves as the id.
			return position;
		}
	}

	class ViewHolder {
		ImageView imageView;
	}
}
