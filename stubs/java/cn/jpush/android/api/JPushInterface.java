/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush push SDK: no push service here; it
 * records whether push was initialised and which screen is in front (between onResume and onPause).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean initialized;
	private static String resumedScreen;

	public static synchronized void init(Context context) {
		// Only sets a flag here; real JPush starts its push service.
		initialized = true;
	}

	public static synchronized void onResume(Context context) {
		resumedScreen = context.getClass().getName();
	}

	public static synchronized void onPause(Context context) {
		if (context.getClass().getName().equals(resumedScreen)) {
			resumedScreen = null;
		}
	}
}
