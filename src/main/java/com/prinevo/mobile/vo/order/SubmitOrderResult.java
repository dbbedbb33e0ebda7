/*
 * Reports an order submission as a result code, the new order's id and an error message.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;

/**
 * 提交订单的结果，resultCode 1 为成功
 */
public class SubmitOrderResult implements Serializable {
	private static final long serialVersionUID = 2560598121117120093L;
	private Integer resultCode;
	/**
	 * Primitive long, so it reads as 0 whenever it was not set, while resultCode is a nullable
	 * Integer.
	 */
	private long orderId;
	private String errorInfo;

	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
