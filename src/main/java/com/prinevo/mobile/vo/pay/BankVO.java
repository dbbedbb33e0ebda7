/*
 * Describes one payment bank option by a gateway number, a display name and a logo string.
 */
package com.prinevo.mobile.vo.pay;

import java.io.Serializable;

/**
 * 支付银行（网关）
 */
public class BankVO implements Serializable {
	private static final long serialVersionUID = -7555332827406140408L;
	/**
	 * Primitive long with the same type and name as OrderV2.gateway, which keeps a gateway value
	 * for each order.
	 */
	private long gateway;
	private String bankname;
	private String logo;

	public long getGateway() {
		return gateway;
	}

	public void setGateway(long gateway) {
		this.gateway = gateway;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
