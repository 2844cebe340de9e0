/*
 * Shows the user agreement page in a WebView under a fixed title, and keeps every link the user
 * follows inside that same WebView.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.yiyuntong.R;

@ContentView(R.layout.bank_user_agree)
public class BankUserAgree extends BaseActivity {

	@ViewInject(R.id.bank_userAgree)
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("用户协议");
		init();
	}
	private void init() {
		webView.loadUrl("http://m.clinic-host.example/agreement/useragreement");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
	}

}
