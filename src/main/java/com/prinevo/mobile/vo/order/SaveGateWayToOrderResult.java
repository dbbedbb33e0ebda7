/*
 * Reports the outcome of attaching a payment gateway to an order as a result code and an error
 * message.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;

/**
 * 保存订单支付网关的结果，resultCode 1 为成功
 */
public class SaveGateWayToOrderResult implements Serializable {
	private static final long serialVersionUID = 6330398883741812351L;
	/**
	 * Integer, so it is null until set; compare it with equals, or unbox it after a null check.
	 */
	private Integer resultCode;
	private String errorInfo;

	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
