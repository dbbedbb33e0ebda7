/*
 * Stand-in for the Sina Weibo Android SDK's single sign-on (a stand-in for the outside SDK).
 * There is no Weibo app or server here: authorize signs the user in for this session and answers
 * the listener on the main thread with a token made for it.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

import java.util.UUID;

public class SsoHandler {
	/** Lifetime of a session token, in seconds. */
	private static final long EXPIRES_IN = 24 * 3600;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	public void authorize(final WeiboAuthListener listener) {
		final boolean registered = !TextUtils.isEmpty(weibo.getAppKey());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!registered) {
					listener.onWeiboException(new WeiboException("{\"error_code\":21301,\"error\":\"app key missing\"}"));
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in answers in authorize itself; there is no sign-in activity to come back from. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
