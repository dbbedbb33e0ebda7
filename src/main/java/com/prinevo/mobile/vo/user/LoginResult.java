/*
 * Holds a login answer: a result code, a session token and error text. resultCode is a primitive
 * int, so an unset code reads 0, never null. A check such as "== 1" therefore cannot throw.
 */
package com.prinevo.mobile.vo.user;

import java.io.Serializable;

/**
 * 登录结果，resultCode 1 为成功
 */
public class LoginResult implements Serializable {
	private static final long serialVersionUID = 546423957811363158L;
	private int resultCode;
	private String token;
	private String errorInfo;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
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
