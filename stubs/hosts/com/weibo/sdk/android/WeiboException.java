/*
 * Stand-in for the Sina Weibo Android SDK's service error (a stand-in for the outside SDK).
 * The message is the service's JSON error body, e.g. {"error_code":20019,"error":"..."}.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
