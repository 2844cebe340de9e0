/*
 * Detail page that loads a server page for the given id into its WebView; the type extra picks the
 * URL base and the title. Delete is offered only when an admin opens an activity. It posts the
 * doctor, union and item ids, and on success closes the page with a result the caller can act on.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 动态（type 0）或活动（type 1）的 H5 详情页。医盟管理员（is_admin "1"）打开活动时可删除它
 * （cmd 0121），删除成功返回 resultCode 101，首页据此移除该条。
 */
@ContentView(R.layout.activity_dynamic_web_view)
public class DynamicWebView extends BaseActivity {
	public static final int TYPE_DYNAMIC = 0;
	public static final int TYPE_ACTIVITY = 1;
	public static final int RESULT_DELETED = 101;

	@ViewInject(R.id.wv_dynamic_detail)
	private WebView webView;

	private String id;
	private String union_id;
	// 只有管理员打开活动时右上角才是删除
	private boolean canDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		union_id = getIntent().getStringExtra("union_id");
		String is_admin = getIntent().getStringExtra("is_admin");
		// A missing type means dynamic, so callers opening an activity must pass 1.
		int type = getIntent().getIntExtra("type", TYPE_DYNAMIC);
		if (type == TYPE_ACTIVITY) {
			tvTitle.setText("活动详情");
			webView.loadUrl(Contants.ACTIVE_DETAIL + id);
			// Only the exact string "1" allows deletion; a missing is_admin leaves canDelete
			// false.
			canDelete = "1".equals(is_admin);
			if (canDelete) {
				tvActionBarRight.setText("删除");
				tvActionBarRight.setVisibility(View.VISIBLE);
			}
		} else {
			tvTitle.setText("动态详情");
			webView.loadUrl(Contants.Dynamic_DETAIL + id);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base click handling always runs first. Delete fires only when canDelete is true, so
		// on other pages the right-hand view does nothing here.
		if (v == tvActionBarRight && canDelete) {
			deleteActivity();
		}
	}

	private void deleteActivity() {
		RequestParams params = new RequestParams();
		params.put(Contants.CMD, Contants.DEL_UNIACTIVITY);
		params.put(Contants.DOCTOR_ID, PrefController.getAccount().id);
		params.put("union_id", union_id);
		params.put(Contants.ID, id);
		// The dialog opened here is closed in onFinish, which the client calls after both success
		// and failure.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null reply leaves the page open with no message.
				if (response == null) {
					return;
				}
				// optString returns "" when the error code field is absent, which fails this test,
				// so the msg field is shown instead.
				if (response.optString(Contants.ERROR_CODE).equals("0")) {
					ToastUtil.showToast("删除成功");
					// Setting the result before finish delivers 101 to the caller's
					// onActivityResult.
					setResult(RESULT_DELETED);
					finish();
				} else {
					ToastUtil.showToast(response.optString(Contants.MSG));
				}
			}
		});
	}
}
