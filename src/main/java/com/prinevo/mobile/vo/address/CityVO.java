/*
 * Serializable city with an id and a name; the fixed serialVersionUID keeps stored copies readable
 * while field changes stay compatible.
 */
package com.prinevo.mobile.vo.address;

import java.io.Serializable;

/**
 * 城市
 */
public class CityVO implements Serializable {
	private static final long serialVersionUID = 8984569065768284372L;
	private long id;
	private String cityName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
