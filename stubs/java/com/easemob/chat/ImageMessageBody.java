/*
 * Stand-in for com.easemob.chat.ImageMessageBody of the Easemob chat SDK 2.x: an image message's
 * content, the image's URL.
 */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
	private final String remoteUrl;

	public ImageMessageBody(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/** image:the URL */
	@Override
	public String toString() {
		return "image:" + remoteUrl;
	}
}
