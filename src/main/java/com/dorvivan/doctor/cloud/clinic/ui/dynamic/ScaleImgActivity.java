/*
 * Shows the pictures of a post full screen, one page per picture, and closes on any tap. The "img"
 * extra holds comma-separated file names, and "index" picks the page shown first. initImg creates
 * one ImageView per name, asks BitmapUtils to load it, and only then installs ImgSlidAdapter,
 * which hands those same prebuilt views to the ViewPager by position.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

public class ScaleImgActivity extends Activity implements View.OnClickListener{
	private List<ImageView> listSource = new ArrayList<ImageView>();
	private BitmapUtils bUtils;
	private ViewPager  viewPager;
	private ImgSlidAdapter imgAdapter;
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPager = new ViewPager(this);
		
		setContentView(viewPager);
		// Without this extra no adapter is set, and the pager stays empty.
		String img = getIntent().getStringExtra("img");
		index = getIntent().getIntExtra("index", 0);
		initButils();
		if(img != null){
			List<String> imgList = new ArrayList<String>();
			// For example, "a,b,c" becomes three pages, and an index of 1 opens on "b".
			if(img.contains(",")){
				String [] imgs = img.split(",");
				for(int i = 0; i < imgs.length;i++){
					imgList.add(imgs[i]);
				}
			}else{
				imgList.add(img);
			}
			initImg(imgList);
		}
	}
	
	private void initButils() {
		// Downloads are cached on disk under the external storage directory and loaded by up to
		// five threads; default_face shows while a picture loads and when it fails.
		bUtils = new BitmapUtils(this, Environment.getExternalStorageDirectory() + "/yiyuntong/image");
		bUtils.configDiskCacheEnabled(true);
		bUtils.configThreadPoolSize(5);
		bUtils.configDefaultLoadingImage(R.drawable.default_face);
		bUtils.configDefaultLoadFailedImage(R.drawable.default_face);
	}
	
	//填充动态图片
	private void initImg(List<String> imgList) {
		for (String img : imgList) {
			final ImageView image = new ImageView(this);
			// Pages are kept in list order, so index names the tapped picture whichever load ends first.
			image.setOnClickListener(ScaleImgActivity.this);
			listSource.add(image);
			bUtils.display(image, "http://img.clinic-host.example/v1/tfs/"+img, new BitmapLoadCallBack<View>() {
				
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					
				}

				@Override
				public void onLoadCompleted(View arg0, String arg1,
						Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					// onLoadFailed does nothing, so a failed page keeps the configured failure
					// image.
					image.setImageBitmap(bitmap);
				}
			});
		}
		// The adapter is set only after every view exists, because getCount reads listSource's
		// size.
		imgAdapter = new ImgSlidAdapter();
		viewPager.setAdapter(imgAdapter);
		viewPager.setCurrentItem(index);
	}
	
	class ImgSlidAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listSource.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same stored view is added back each time, so a page that scrolls away and
			// returns is not downloaded again.
			viewPager.addView(listSource.get(position));
			return listSource.get(position);
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view from the pager leaves it in listSource for reuse.
			viewPager.removeView(listSource.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		// Any page's tap closes the viewer.
		finish();
	}
}
