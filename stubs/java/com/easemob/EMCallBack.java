/*
 * Stand-in for com.easemob.EMCallBack of the Easemob chat SDK 2.x: how an operation of the chat
 * service (login, sending) ended.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
