/*
 * Holds the answer to granting authorization: a result code, the session token issued with it, and
 * error text. Unlike LoginResult, the code here is a boxed Integer, so an unset value is null.
 */
package com.prinevo.mobile.vo.user;

import java.io.Serializable;

/**
 * 同意授权的结果，resultCode 1 为成功
 */
public class UpdateUserAgreeAuthResult implements Serializable {
	private static final long serialVersionUID = -2124230141769756806L;
	private Integer resultCode;
	private String token;
	private String errorInfo;

	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
