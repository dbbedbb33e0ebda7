/*
 * Holds one package's carrier contact details and shipment number as strings, each stored exactly
 * as set.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;

/**
 * 包裹的配送公司信息
 */
public class OrderStatusHeaderVO implements Serializable {
	private static final long serialVersionUID = -3351153197909021393L;
	private String distSuppCompName;
	/**
	 * Phone and mobile are kept as separate strings with no format check, so either may be null or
	 * empty.
	 */
	private String distSuppPhone;
	private String distSuppMobile;
	/**
	 * A String rather than a number, so leading zeros and letters are kept as given.
	 */
	private String expressNbr;

	public String getDistSuppCompName() {
		return distSuppCompName;
	}

	public void setDistSuppCompName(String distSuppCompName) {
		this.distSuppCompName = distSuppCompName;
	}

	public String getDistSuppPhone() {
		return distSuppPhone;
	}

	public void setDistSuppPhone(String distSuppPhone) {
		this.distSuppPhone = distSuppPhone;
	}

	public String getDistSuppMobile() {
		return distSuppMobile;
	}

	public void setDistSuppMobile(String distSuppMobile) {
		this.distSuppMobile = distSuppMobile;
	}

	public String getExpressNbr() {
		return expressNbr;
	}

	public void setExpressNbr(String expressNbr) {
		this.expressNbr = expressNbr;
	}
}
