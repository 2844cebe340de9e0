/*
 * Video call screen. It places the call itself only for outgoing calls; for incoming ones it just
 * shows who is calling. The hang-up button and the back arrow both end the call through the chat
 * SDK and then close the screen.
 */
package com.dorvivan.doctor.cloud.clinic.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;

import com.dorvivan.yiyuntong.R;

/**
 * 视频通话：extra username 为对方的聊天账号，isComingCall 为 false 时由本页发起呼叫。
 */
@ContentView(R.layout.activity_video_call)
public class VideoCallActivity extends BaseActivity {

	@ViewInject(R.id.tv_video_call_name)
	private TextView tvCallName;

	private String username;
	private boolean isComingCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("视频通话");
		username = getIntent().getStringExtra("username");
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		if (isComingCall) {
			tvCallName.setText(username + " 发来视频通话");
		} else {
			tvCallName.setText("正在呼叫 " + username);
			// If the call cannot be placed, the user sees a toast and the screen closes at once.
			try {
				EMChatManager.getInstance().makeVideoCall(username);
			} catch (EaseMobException e) {
				e.printStackTrace();
				ToastUtil.showToast("无法发起视频通话");
				finish();
			}
		}
	}

	@OnClick(R.id.btn_video_call_hangup)
	private void hangUp(View view) {
		// endCall runs whether or not the call ever connected, so every way out through this
		// method tries to end it.
		EMChatManager.getInstance().endCall();
		finish();
	}

	@Override
	public void onClick(View v) {
		// 返回也挂断通话
		if (v == tvActionBarLeft) {
			hangUp(v);
		} else {
			super.onClick(v);
		}
	}
}
