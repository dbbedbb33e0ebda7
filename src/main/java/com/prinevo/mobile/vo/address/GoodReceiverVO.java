/*
 * Holds one delivery address as plain serializable properties: receiver name, street line, mobile
 * and landline numbers, and country, province, city and county each as an id and a name. Nothing
 * ties an id to its name, so a caller that changes one must set the other.
 */
package com.prinevo.mobile.vo.address;

import java.io.Serializable;

/**
 * 收货地址
 */
public class GoodReceiverVO implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized forms readable across compatible field changes.
	 */
	private static final long serialVersionUID = 6009949517416036195L;
	private long id;
	private String receiveName;
	private String recordName;
	private String address1;
	/**
	 * Mobile and landline are separate fields, and either may be null.
	 */
	private String receiverMobile;
	private String receiverPhone;
	/**
	 * Country, city and county ids are primitive longs that read 0 when unset, while provinceId is
	 * a Long that reads null.
	 */
	private long countryId;
	private String countryName;
	/**
	 * Unboxing getProvinceId() before a value is set throws NullPointerException.
	 */
	private Long provinceId;
	private String provinceName;
	private long cityId;
	private String cityName;
	private long countyId;
	private String countyName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public Long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public long getCountyId() {
		return countyId;
	}

	public void setCountyId(long countyId) {
		this.countyId = countyId;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
}
