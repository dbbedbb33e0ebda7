/*
 * Describes one invoice by a type code, a title, content text and an amount.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;

/**
 * 发票
 */
public class InvoiceVO implements Serializable {
	private static final long serialVersionUID = -6445261915668868700L;
	/**
	 * An int, so an unset type reads as 0, while amount is a Double and reads as null.
	 */
	private int type;
	private String title;
	private String content;
	/**
	 * Stored as set and not checked against any order total.
	 */
	private Double amount;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}
}
