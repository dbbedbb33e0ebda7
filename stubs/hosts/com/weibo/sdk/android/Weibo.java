/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), a sign-in and share service
 * that cannot be had here. It is a stand-in: it holds the app key and redirect address the app
 * registers, and SsoHandler signs in against it without any outside server.
 */
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;
	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	/** One instance per app key and redirect address. */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.appKey.equals(appKey) || !instance.redirectUrl.equals(redirectUrl)) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}
}
