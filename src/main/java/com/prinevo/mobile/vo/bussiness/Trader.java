/*
 * Carries the client identity fields as plain serializable properties; nothing here validates or
 * derives a value, so each field holds exactly what a caller set and reads null until then.
 */
package com.prinevo.mobile.vo.bussiness;

import java.io.Serializable;

/**
 * 客户端身份信息，作为每个接口调用的第一个参数
 */
public class Trader implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized copies readable while field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3356955613835782798L;
	private String traderName;
	private String traderPassword;
	private String clientSystem;
	private String clientVersion;
	private String clientAppVersion;
	private String protocol;
	private String interfaceVersion;
	private String deviceCode;
	private String unionKey;
	/**
	 * Changes only through setUserToken; assigning User.token does not update it.
	 */
	private String userToken;
	private String clientTelnetPhone;
	/**
	 * A Long that reads null until set, unlike User.provinceId, which starts at 1.
	 */
	private Long provinceId;
	/**
	 * Latitude and longitude are boxed Doubles, null when no position was set; unboxing them
	 * before that throws NullPointerException.
	 */
	private Double latitude;
	private Double longitude;

	/**
	 * Getters return fields as stored, with no copies or defaults.
	 */
	public String getTraderName() {
		return traderName;
	}

	public void setTraderName(String traderName) {
		this.traderName = traderName;
	}

	public String getTraderPassword() {
		return traderPassword;
	}

	public void setTraderPassword(String traderPassword) {
		this.traderPassword = traderPassword;
	}

	public String getClientSystem() {
		return clientSystem;
	}

	public void setClientSystem(String clientSystem) {
		this.clientSystem = clientSystem;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getClientAppVersion() {
		return clientAppVersion;
	}

	public void setClientAppVersion(String clientAppVersion) {
		this.clientAppVersion = clientAppVersion;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getInterfaceVersion() {
		return interfaceVersion;
	}

	public void setInterfaceVersion(String interfaceVersion) {
		this.interfaceVersion = interfaceVersion;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getUnionKey() {
		return unionKey;
	}

	public void setUnionKey(String unionKey) {
		this.unionKey = unionKey;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getClientTelnetPhone() {
		return clientTelnetPhone;
	}

	public void setClientTelnetPhone(String clientTelnetPhone) {
		this.clientTelnetPhone = clientTelnetPhone;
	}

	public Long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
