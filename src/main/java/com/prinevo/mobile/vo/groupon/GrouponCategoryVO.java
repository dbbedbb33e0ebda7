/*
 * Holds one group-buy category's id and name next to a count field.
 */
package com.prinevo.mobile.vo.groupon;

import java.io.Serializable;

/**
 * 团购分类及其团购数
 */
public class GrouponCategoryVO implements Serializable {
	private static final long serialVersionUID = -3107533753272056503L;
	private Long id;
	private String name;
	/**
	 * Primitive int, so an unset count reads as 0, whereas id is a Long and reads as null.
	 */
	private int count;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
