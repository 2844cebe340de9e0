/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng social SDK: the
 * activity WeChat opens to hand back the result of a share or login. There is no WeChat here, so no
 * result ever comes with it: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK's activity passes the incoming intent to WeChat's handler before closing; this
		// one ignores the intent.
		finish();
	}
}
