/*
 * Bundles a group-buy offer with its order for one response, plus an error flag and message. The
 * GrouponVO and OrderVO are held by reference.
 */
package com.prinevo.mobile.vo.groupon;

import com.prinevo.mobile.vo.order.OrderVO;

import java.io.Serializable;

/**
 * 团购订单
 */
public class GrouponOrderVO implements Serializable {
	private static final long serialVersionUID = -8273112225330662623L;
	private boolean hasError;
	private String errorInfo;
	private GrouponVO grouponVO;
	private OrderVO orderVO;

	/**
	 * The field defaults to false, so a new instance reports no error until it is set; errorInfo
	 * stays null until then.
	 */
	public boolean getHasError() {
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

	public GrouponVO getGrouponVO() {
		return grouponVO;
	}

	public void setGrouponVO(GrouponVO grouponVO) {
		this.grouponVO = grouponVO;
	}

	public OrderVO getOrderVO() {
		return orderVO;
	}

	public void setOrderVO(OrderVO orderVO) {
		this.orderVO = orderVO;
	}
}
