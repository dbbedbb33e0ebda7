/*
 * Stand-in for the Sina Weibo Android SDK's sign-in page error (a stand-in for the outside SDK).
 * The stand-in's sign-in has no page, so it never raises one.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
