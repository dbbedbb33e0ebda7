/*
 * Serializable county with an id and a name; id is a primitive long, so an unset id reads as 0,
 * never null.
 */
package com.prinevo.mobile.vo.address;

import java.io.Serializable;

/**
 * 区县
 */
public class CountyVO implements Serializable {
	private static final long serialVersionUID = 3220070631933411949L;
	private long id;
	private String countyName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
}
