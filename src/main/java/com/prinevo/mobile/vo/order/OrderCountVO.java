/*
 * Pairs an order type code with the count of orders of that type. Both are primitive ints, so each
 * reads as 0 until it is set.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;

/**
 * 某类订单的数量
 */
public class OrderCountVO implements Serializable {
	private static final long serialVersionUID = -2620026906440594458L;
	private int type;
	private int count;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
