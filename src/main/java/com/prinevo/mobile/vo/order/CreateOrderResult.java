/*
 * Returns the outcome of creating an order as a numeric code with an optional error message.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;

/**
 * 生成会话订单的结果，resultCode 1 为成功
 */
public class CreateOrderResult implements Serializable {
	private static final long serialVersionUID = -8963149809100026370L;
	/**
	 * Primitive int, so an unset code reads as 0 rather than null, unlike AddProductResult's
	 * Integer code.
	 */
	private int resultCode;
	private String errorInfo;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
