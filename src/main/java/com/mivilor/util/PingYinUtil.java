/*
 * Turns a string into pinyin with pinyin4j: each character above 128 is looked up and replaced by
 * its first reading in lowercase without tone marks, and any other character, or one the library
 * gives no reading for, is kept as is.
 */
package com.mivilor.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：每个汉字取第一个读音，小写、无声调；其它字符原样保留。
 * 例如 "华为P9" 得到 "huaweiP9"。
 */
public class PingYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// The ü sound is written as v, so 女 gives "nv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** null 得到 "" */
	public static String getPingYin(String src) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = null;
			if (c > 128) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					py = null;
				}
			}
			if (py != null && py.length > 0) {
				// Characters with several readings take the first one the library returns.
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
