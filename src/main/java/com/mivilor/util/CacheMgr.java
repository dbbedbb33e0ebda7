package com.mivilor.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache of remote answers. Only methods with a rule are kept: a rule says how long an answer
 * stays fresh. A fresh answer is served without a call; an expired one is served first and then
 * replaced by the call's answer.
 */
public class CacheMgr {
	public static final Gson GSON = new Gson();
	private static final String HOST = "interface.m.1mall.com";
	public static final Map<String, Rule> cacheRule = new HashMap<String, Rule>();
	private static final Map<String, CacheResult<Object>> cache = new HashMap<String, CacheResult<Object>>();

	static {
		rule("getSessionCart", 60 * 1000L);
		rule("getMallCategoryByRootCategoryId", 60 * 60 * 1000L);
		rule("getCityByProvinceId", 24 * 60 * 60 * 1000L);
		rule("getCountyByCityId", 24 * 60 * 60 * 1000L);
	}

	private static void rule(String method, long maxAge) {
		cacheRule.put(method + "_" + HOST, new Rule(maxAge));
	}

	/** How long the answers of one method stay fresh; it judges the entry that getCache returned last. */
	public static class Rule {
		private final long maxAge;
		private long savedAt;

		Rule(long maxAge) {
			this.maxAge = maxAge;
		}

		public synchronized boolean isExpires() {
			return System.currentTimeMillis() - savedAt > maxAge;
		}
	}

	public static class CacheResult<T> {
		private final T content;
		private final long savedAt;

		CacheResult(T content, long savedAt) {
			this.content = content;
			this.savedAt = savedAt;
		}

		public T getContent() {
			return content;
		}
	}

	public static synchronized CacheResult<Object> getCache(String method, String key, String host) {
		Rule rule = cacheRule.get(method + "_" + host);
		CacheResult<Object> result = rule == null ? null : cache.get(method + "_" + host + "_" + key);
		if (result != null) {
			synchronized (rule) {
				rule.savedAt = result.savedAt;
			}
		}
		return result;
	}

	public static synchronized void saveCache(String method, String key, String host, Object value) {
		if (cacheRule.containsKey(method + "_" + host)) {
			cache.put(method + "_" + host + "_" + key, new CacheResult<Object>(value, System.currentTimeMillis()));
		}
	}

	public static synchronized void removeCache(String method, String host) {
		cache.keySet().removeIf(k -> k.startsWith(method + "_" + host + "_"));
	}

	public static synchronized void removeAllCache() {
		cache.clear();
	}
}
