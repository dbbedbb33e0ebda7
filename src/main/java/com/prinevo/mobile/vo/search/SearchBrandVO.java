/*
 * Groups the facet values offered under a brand heading in search results. The setters keep
 * whatever they are passed, so the child list may be null or empty.
 */
package com.prinevo.mobile.vo.search;

import com.prinevo.mobile.vo.bussiness.FacetValue;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果的品牌筛选项
 */
public class SearchBrandVO implements Serializable {
	private static final long serialVersionUID = 2202403787628494324L;
	private String brandName;
	private List<FacetValue> brandChilds;

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public List<FacetValue> getBrandChilds() {
		return brandChilds;
	}

	public void setBrandChilds(List<FacetValue> brandChilds) {
		this.brandChilds = brandChilds;
	}
}
