/*
 * One filter value with its id, name and product count, all nullable; PinyinFacetValueComparator
 * sorts these by name, where a null name counts as "" and comes first.
 */
package com.prinevo.mobile.vo.bussiness;

import java.io.Serializable;

/**
 * 搜索筛选项的一个取值（品牌或属性值）及其商品数
 */
public class FacetValue implements Serializable {
	private static final long serialVersionUID = 6832212218516528296L;
	private Long id;
	private String name;
	private Long num;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getNum() {
		return num;
	}

	public void setNum(Long num) {
		this.num = num;
	}
}
