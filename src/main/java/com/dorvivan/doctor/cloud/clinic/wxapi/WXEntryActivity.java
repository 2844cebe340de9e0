/*
 * Takes all its behavior from the Umeng social library's callback activity.
 */
package com.dorvivan.doctor.cloud.clinic.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
