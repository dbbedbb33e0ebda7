package com.mivilor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The order the A-Z letter bar rests on: "#" names first, then by pinyin, Latin and Chinese mixed, case ignored. */
public class PinyinComparatorTest {

	@Test
	public void sortsByPinyinWithEachIndexLetterTogether() {
		List<String> names = Arrays.asList("诺基亚", "Zippo", "苹果", "Apple", "华为", "3M", "nike", "阿迪达斯", "海尔");
		Collections.sort(names, new PinyinComparator());
		assertEquals(Arrays.asList("3M", "阿迪达斯", "Apple", "海尔", "华为", "nike", "诺基亚", "苹果", "Zippo"), names);
	}
}
