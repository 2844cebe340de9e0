/*
 * Routes the app's server calls through two shared loopj clients. post and syncPost always send
 * form parameters to one fixed command endpoint, while get and syncGet fetch whatever URL the
 * caller passes. The async pair returns at once and reports to the handler later; the sync pair
 * blocks the calling thread until the handler has run.
 */
package com.dorvivan.doctor.cloud.clinic.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpReqClient {
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	private static SyncHttpClient syncClient = new SyncHttpClient();

	public static void post(final RequestParams params, final JsonHttpResponseHandler jsonHttpResponseHandler) {
		client.post("https://api.example/cmd.php", params, jsonHttpResponseHandler);
	}

	public static void get(final String url, final JsonHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}

	public static void syncPost(final RequestParams params, final JsonHttpResponseHandler jsonHttpResponseHandler) {
		syncClient.post("https://api.example/cmd.php", params, jsonHttpResponseHandler);
	}

	public static void syncGet(final String url, final JsonHttpResponseHandler responseHandler) {
		syncClient.get(url, responseHandler);
	}
}
