/*
 * Holds the reply to an add-to-cart request as two independent fields that callers set and read
 * directly.
 */
package com.prinevo.mobile.vo.cart;

import java.io.Serializable;

/**
 * 加入购物车的结果，resultCode 1 为成功
 */
public class AddProductResult implements Serializable {
	private static final long serialVersionUID = 7959234435182508264L;
	/**
	 * Integer, so an unset code reads as null, and unboxing it into an int then throws
	 * NullPointerException.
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
