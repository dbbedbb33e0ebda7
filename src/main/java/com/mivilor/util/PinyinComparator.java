/*
 * Orders strings, and FacetValue names through the nested class, by their lowercase pinyin,
 * putting names whose pinyin does not start with a letter a-z first.
 */
package com.mivilor.util;

import com.prinevo.mobile.vo.bussiness.FacetValue;

import java.util.Comparator;

/**
 * 按拼音排序，与 A-Z 索引条一致：首字母不是英文字母的（索引 "#"）排在最前，
 * 其余按拼音（不分大小写）排序，所以同一索引字母的名字总是连在一起。
 */
public class PinyinComparator implements Comparator<String> {

	public int compare(String o1, String o2) {
		String p1 = PingYinUtil.getPingYin(o1).toLowerCase();
		String p2 = PingYinUtil.getPingYin(o2).toLowerCase();
		// isLetter is 0 or 1, so "3D" against "apple" gives 0 - 1 = -1 before any text is
		// compared.
		int r = isLetter(p1) - isLetter(p2);
		return r != 0 ? r : p1.compareTo(p2);
	}

	private static int isLetter(String pinyin) {
		String s = pinyin.trim();
		return s.length() > 0 && s.charAt(0) >= 'a' && s.charAt(0) <= 'z' ? 1 : 0;
	}

	/** FacetValue 按名字的拼音排序 */
	public static class PinyinFacetValueComparator implements Comparator<FacetValue> {
		private final PinyinComparator comparator = new PinyinComparator();

		public int compare(FacetValue f1, FacetValue f2) {
			return comparator.compare(f1.getName(), f2.getName());
		}
	}
}
