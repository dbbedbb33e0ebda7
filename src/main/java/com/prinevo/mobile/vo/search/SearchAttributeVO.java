/*
 * Groups the facet values offered under one attribute name in search results. The name and the
 * list are stored as given, so the list may be null or empty.
 */
package com.prinevo.mobile.vo.search;

import com.prinevo.mobile.vo.bussiness.FacetValue;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果的一个属性筛选项
 */
public class SearchAttributeVO implements Serializable {
	private static final long serialVersionUID = 804089806272191123L;
	private String attrName;
	private List<FacetValue> attrChilds;

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public List<FacetValue> getAttrChilds() {
		return attrChilds;
	}

	public void setAttrChilds(List<FacetValue> attrChilds) {
		this.attrChilds = attrChilds;
	}
}
