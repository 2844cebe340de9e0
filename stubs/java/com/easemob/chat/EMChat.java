/*
 * Stand-in for com.easemob.chat.EMChat of the Easemob chat SDK 2.x: the SDK's entry point, which the
 * application initialises once with its context.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();
	private Context appContext;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
