/*
 * Stand-in for the Sina Weibo Android SDK's request listener (a stand-in for the outside SDK).
 * Answers arrive on a background thread.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	/** response: the service's JSON answer. */
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
