package com.mivilor.util;

public class DateFormatUtil {

	/** 毫秒拆成 {天, 时, 分, 秒} */
	public static long[] getTimeFromMilliseconds(long ms) {
		long seconds = ms / 1000;
		return new long[] { seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60 };
	}
}
