/*
 * Names a price filter and lists its PriceRange choices for the search results. Both fields are
 * stored as given, so the list may be null or empty.
 */
package com.prinevo.mobile.vo.search;

import com.prinevo.mobile.vo.bussiness.PriceRange;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果的价格筛选项
 */
public class SearchPriceVO implements Serializable {
	private static final long serialVersionUID = -420609935024605834L;
	private String name;
	private List<PriceRange> childs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PriceRange> getChilds() {
		return childs;
	}

	public void setChilds(List<PriceRange> childs) {
		this.childs = childs;
	}
}
