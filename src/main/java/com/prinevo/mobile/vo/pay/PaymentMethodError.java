/*
 * Wraps one error message string for a payment method; the message is null until set.
 */
package com.prinevo.mobile.vo.pay;

import java.io.Serializable;

/**
 * 支付方式不可用的原因
 */
public class PaymentMethodError implements Serializable {
	private static final long serialVersionUID = 886042051187994446L;
	private String errorInfo;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
