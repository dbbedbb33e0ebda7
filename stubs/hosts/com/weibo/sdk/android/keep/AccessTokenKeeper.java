/*
 * Stand-in for the Sina Weibo Android SDK's token keeper (a stand-in for the outside SDK).
 * Keeps, reads and clears the access token in the app's SharedPreferences.
 */
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		prefs(context).edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	/** Never null: with nothing kept, the token is empty and its session is not valid. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = prefs(context);
		Oauth2AccessToken token = new Oauth2AccessToken(sp.getString("token", ""), "0");
		token.setExpiresTime(sp.getLong("expiresTime", 0));
		return token;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
