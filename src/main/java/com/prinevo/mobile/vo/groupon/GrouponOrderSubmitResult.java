/*
 * Reports whether submitting a group-buy order failed, with an error message and the new order's
 * id.
 */
package com.prinevo.mobile.vo.groupon;

import java.io.Serializable;

/**
 * 提交团购订单的结果
 */
public class GrouponOrderSubmitResult implements Serializable {
	private static final long serialVersionUID = 4127046110378394598L;
	/**
	 * Primitive boolean, so a fresh result reads as no error until setHasError(true) is called;
	 * orderId stays null unless it is set.
	 */
	private boolean hasError;
	private String errorInfo;
	private Long orderId;

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
}
