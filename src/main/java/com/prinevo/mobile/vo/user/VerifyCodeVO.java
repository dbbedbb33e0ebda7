/*
 * Serializable pair of a verification code image address and a temporary token. Both start as
 * null, and nothing here links or validates them.
 */
package com.prinevo.mobile.vo.user;

import java.io.Serializable;

/**
 * 验证码
 *
 */
public class VerifyCodeVO implements Serializable{
	private static final long serialVersionUID = 8413956383016300431L;
	//验证码图片地址
    private String codeUrl = null;
    //临时token
    private String tempToken = null;
	public String getCodeUrl() {
		return codeUrl;
	}
	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}
	public String getTempToken() {
		return tempToken;
	}
	public void setTempToken(String tempToken) {
		this.tempToken = tempToken;
	}
}
