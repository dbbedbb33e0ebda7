/*
 * Summarizes one order with its ids, type, creation time, status text, receiver, invoices and
 * amount figures, and links to its packages as a list of OrderV2 objects. GrouponOrderVO wraps an
 * instance of this class next to a GrouponVO. Everything is plain storage, so any totals or status
 * logic lives with whoever fills it.
 */
package com.prinevo.mobile.vo.order;

import com.prinevo.mobile.vo.address.GoodReceiverVO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订单（会话订单或订单列表中的一项）
 */
public class OrderVO implements Serializable {
	private static final long serialVersionUID = 4369465908570199117L;
	/**
	 * Primitive long, so an unset id reads as 0 and cannot be null, unlike OrderV2.orderId.
	 */
	private long orderId;
	private String orderCode;
	private Integer orderType;
	/**
	 * The getter hands back the stored Date itself, so callers that modify it change this order.
	 */
	private Date orderCreateTime;
	private String orderStatusForString;
	private GoodReceiverVO goodReceiver;
	private List<InvoiceVO> invoiceList;
	private Double productAmount;
	/**
	 * Stored as given; it is not computed from productAmount and deliveryAmount.
	 */
	private Double paymentAccount;
	private Double deliveryAmount;
	/**
	 * Packages are OrderV2 nodes, and each may carry its own childOrderList.
	 */
	private List<OrderV2> childOrderList;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Date getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(Date orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getOrderStatusForString() {
		return orderStatusForString;
	}

	public void setOrderStatusForString(String orderStatusForString) {
		this.orderStatusForString = orderStatusForString;
	}

	public GoodReceiverVO getGoodReceiver() {
		return goodReceiver;
	}

	public void setGoodReceiver(GoodReceiverVO goodReceiver) {
		this.goodReceiver = goodReceiver;
	}

	public List<InvoiceVO> getInvoiceList() {
		return invoiceList;
	}

	public void setInvoiceList(List<InvoiceVO> invoiceList) {
		this.invoiceList = invoiceList;
	}

	public Double getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(Double productAmount) {
		this.productAmount = productAmount;
	}

	public Double getPaymentAccount() {
		return paymentAccount;
	}

	public void setPaymentAccount(Double paymentAccount) {
		this.paymentAccount = paymentAccount;
	}

	public Double getDeliveryAmount() {
		return deliveryAmount;
	}

	public void setDeliveryAmount(Double deliveryAmount) {
		this.deliveryAmount = deliveryAmount;
	}

	public List<OrderV2> getChildOrderList() {
		return childOrderList;
	}

	public void setChildOrderList(List<OrderV2> childOrderList) {
		this.childOrderList = childOrderList;
	}
}
