/*
 * Holds a merchant's name and freight information text; ProductVO refers to it through its
 * merchantInfoVO field.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;

/**
 * 商家信息
 */
public class MerchantInfoVO implements Serializable {
	private static final long serialVersionUID = -6391556907222099321L;
	private String merchantName;
	/**
	 * Free text stored as given; no fee amount is parsed from it here.
	 */
	private String freightInformation;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getFreightInformation() {
		return freightInformation;
	}

	public void setFreightInformation(String freightInformation) {
		this.freightInformation = freightInformation;
	}
}
