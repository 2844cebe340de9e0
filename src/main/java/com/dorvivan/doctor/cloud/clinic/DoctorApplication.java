/*
 * Application entry point that stores the running instance in a static field and then, before any
 * screen starts, sets up image loading, the chat client, push, the saved prompt settings and the
 * local order table. The static getters hand out that same object as a Context, so they return
 * null until onCreate has run.
 */
package com.dorvivan.doctor.cloud.clinic;

import android.app.Application;
import android.content.Context;

import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorvivan.doctor.cloud.clinic.db.OrderedDBManager;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: keeps itself as the app-wide Context and, at start, sets up the image loader,
 * the chat service, push, the prompt settings and the local order table.
 */
public class DoctorApplication extends Application {

	private static DoctorApplication instance;

	public static DoctorApplication getInstance() {
		return instance;
	}

	public static Context getDoctorContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any setup call below, so getInstance and getDoctorContext already return this
		// object while those calls run and at all times after.
		instance = this;
		// Image loading with the library's default settings (memory and disk cache).
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 环信聊天
		EMChat.getInstance().init(this);
		// 极光推送
		JPushInterface.init(this);
		// 消息提醒设置
		Utils.loadUserSetting(this);
		// The schedule screen reads its orders through Utils.orderedDBManager, so its table must
		// exist before any screen opens.
		Utils.orderedDBManager = OrderedDBManager.getInstance();
		Utils.orderedDBManager.create();
	}
}
