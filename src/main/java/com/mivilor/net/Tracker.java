/*
 * Builds one debug log line from the non-null arguments, each written as its 1-based position, "="
 * and its value, and sends it to the Android log under tag "Tracker".
 */
package com.mivilor.net;

import android.util.Log;

/**
 * 访问统计。统计服务器是外部的分析主机，这里不发网络请求，只把统计项写进日志。
 * 参数依次为：1 页面标识/来源信息，2 来源地址，3 事件，10/11 页面类型，15 关键字，17 商家 id，其余保留。
 */
public class Tracker {

	public static void doTrack(String s1, String s2, String s3, String s4, String s5, String s6, String s7,
			String s8, String s9, String s10, String s11, String s12, String s13, String s14, String s15,
			String s16, String s17) {
		StringBuilder sb = new StringBuilder();
		String[] values = { s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17 };
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// Null arguments are skipped but keep their numbers: ("a", null, "c", rest null)
				// logs "1=a 3=c".
				sb.append(i + 1).append('=').append(values[i]).append(' ');
			}
		}
		Log.d("Tracker", sb.toString().trim());
	}
}
