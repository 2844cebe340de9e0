/*
 * Full-screen image viewer: the address from the extra is loaded straight into its single image
 * view, and tapping that view closes the screen.
 */
package com.dorvivan.doctor.cloud.clinic.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.yiyuntong.R;

/**
 * 全屏显示 extra remotepath（完整图片地址）的图片，点击关闭。
 */
@ContentView(R.layout.activity_show_big_image)
public class ShowBigImage extends Activity {

	@ViewInject(R.id.iv_show_big_image)
	private ImageView ivImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen extends plain Activity, so it injects its own fields and click handler.
		// Without this call ivImage would stay null and close would not be wired to the view.
		ViewUtils.inject(this);
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("remotepath"), ivImage);
	}

	@OnClick(R.id.iv_show_big_image)
	private void close(View view) {
		finish();
	}
}
