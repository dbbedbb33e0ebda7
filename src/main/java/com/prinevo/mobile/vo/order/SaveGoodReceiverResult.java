/*
 * Returns only a primitive int code with no error message field, so an unset result reads as 0.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;

/**
 * 保存收货地址到会话订单的结果
 */
public class SaveGoodReceiverResult implements Serializable {
	private static final long serialVersionUID = -4518289756245270065L;
	private int resultCode;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
