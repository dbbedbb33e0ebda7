/*
 * Describes a group-buy area by id, by name and by the province it belongs to.
 */
package com.prinevo.mobile.vo.groupon;

import java.io.Serializable;

/**
 * 团购区域
 */
public class GrouponAreaVO implements Serializable {
	private static final long serialVersionUID = -6322721812715619087L;
	/**
	 * Both ids are primitive longs, so an unset one reads as 0 and is never null.
	 */
	private long id;
	private String name;
	private long provinceId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(long provinceId) {
		this.provinceId = provinceId;
	}
}
