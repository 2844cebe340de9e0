/*
 * Base reply handler for the async HTTP client. It logs each success, turns the JSON failure
 * variant into the String one, which logs and shows a toast, and logs when each request ends.
 * Subclasses that override a method must call super to keep this logging and the toast.
 */
package com.dorvivan.doctor.cloud.clinic.http.response;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The reply handler every server call uses. Screens override onSuccess, onFailure(int, Header[],
 * String, Throwable) and onFinish and call super. Every failure, whatever its form, ends in
 * onFailure(int, Header[], String, Throwable), which shows a network error.
 */
public class BaseJsonHttpResponse extends JsonHttpResponseHandler {

	/** The screen that sent the request; its name tags the log lines. */
	private final String requestTag;

	public BaseJsonHttpResponse(Context context) {
		super();
		// A null context still works; the log lines then use this class's own name as their tag.
		requestTag = context == null ? "BaseJsonHttpResponse" : context.getClass().getSimpleName();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		Log.i(requestTag, "response " + statusCode + " ========>> " + response);
	}

	/**
	 * A failure without a body (no connection, timeout) or with a JSON body arrives here and is
	 * passed on as text, so the screens' handlers run for it too.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// The JSON body becomes its text form, or null when there is none. A subclass therefore
		// only needs to override the String overload.
		onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.e(requestTag, "failure " + statusCode + " ========>> " + responseString, throwable);
		// Every failure shows the same toast, whatever its status code or body.
		ToastUtil.showToast("网络连接失败，请检查网络后重试");
	}

	@Override
	public void onFinish() {
		Log.i(requestTag, "request finished");
	}
}
