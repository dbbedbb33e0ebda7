/*
 * Stand-in for the Sina Weibo Android SDK's status (post) API (a stand-in for the outside SDK).
 * There is no Weibo server here: posts are kept in memory per access token. A post answers on a
 * background thread with the posted status as JSON; an invalid token, an empty text or a text that
 * token has already posted answers onError with the service's JSON error body.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StatusesAPI {
	private static final Map<String, Set<String>> POSTED = new HashMap<String, Set<String>>();
	private static long nextId = 1;
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** lat, lon: position of the post; the stand-in keeps no position. */
	public void update(final String content, final String lat, final String lon, final RequestListener listener) {
		new Thread() {
			public void run() {
				JSONObject answer;
				try {
					answer = post(content);
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
					return;
				}
				if (answer.has("error_code")) {
					listener.onError(new WeiboException(answer.toString()));
				} else {
					listener.onComplete(answer.toString());
				}
			}
		}.start();
	}

	private JSONObject post(String content) throws JSONException {
		JSONObject json = new JSONObject();
		synchronized (POSTED) {
			if (accessToken == null || !accessToken.isSessionValid()) {
				return json.put("error_code", 21332).put("error", "invalid_access_token");
			}
			if (content == null || content.trim().length() == 0) {
				return json.put("error_code", 20008).put("error", "content is null");
			}
			Set<String> texts = POSTED.get(accessToken.getToken());
			if (texts == null) {
				texts = new HashSet<String>();
				POSTED.put(accessToken.getToken(), texts);
			}
			if (!texts.add(content)) {
				return json.put("error_code", 20019).put("error", "repeat content!");
			}
			json.put("id", nextId++);
		}
		json.put("created_at", new Date().toString()).put("text", content);
		return json;
	}
}
