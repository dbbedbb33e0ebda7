package com.mivilor.util;

/**
 * An error answer of the store (the &lt;error&gt; element) or of the transport. Codes: 0 server error,
 * 100 no response, 200 unreadable answer, 301 token expired, 302 trader error.
 */
public class ErrorMsg {
	private int errCode;
	private String errMsg;

	public ErrorMsg() {
	}

	public ErrorMsg(int errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	@Override
	public String toString() {
		return errMsg;
	}
}
