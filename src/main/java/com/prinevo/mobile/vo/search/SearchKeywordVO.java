/*
 * Wraps a single suggested keyword in a serializable object. The value stays null until setKeyword
 * is called.
 */
package com.prinevo.mobile.vo.search;

import java.io.Serializable;

/**
 * 搜索关键字联想词
 */
public class SearchKeywordVO implements Serializable {
	private static final long serialVersionUID = 4746986449212417098L;
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
