/*
 * Holds a registration answer as a result code and error text. The code is a boxed Integer, so it
 * can be null and has to be checked before unboxing.
 */
package com.prinevo.mobile.vo.user;

import java.io.Serializable;

/**
 * 注册结果，resultCode 1 为成功
 */
public class RegisterResult implements Serializable {
	private static final long serialVersionUID = -827427803058483541L;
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
