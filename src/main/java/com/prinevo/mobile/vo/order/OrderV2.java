/*
 * Models an order's details as a tree. Each node carries ids, status and payment text, the
 * merchant name, a breakdown of amounts, the receiver, invoices and item lines, and childOrderList
 * holds further OrderV2 nodes for its packages. Because child orders use the same class, code that
 * walks the tree must handle nesting at any depth and stop when childOrderList is null or empty.
 * The amounts are separate Doubles stored as set, and no total is derived from the others here.
 */
package com.prinevo.mobile.vo.order;

import com.prinevo.mobile.vo.address.GoodReceiverVO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订单详情；子订单（包裹）也是OrderV2
 */
public class OrderV2 implements Serializable {
	private static final long serialVersionUID = -5697777142118603368L;
	/**
	 * Long wrapper, so this id can be null, whereas OrderVO uses a primitive long for its orderId.
	 */
	private Long orderId;
	private String orderCode;
	private Integer orderType;
	/**
	 * Primitive long, so an order with no gateway set reads as 0; it has the same type and name as
	 * BankVO.gateway.
	 */
	private long gateway;
	private Date orderCreateTime;
	/**
	 * Status and payment method are held as ready-made strings, so this class offers no code
	 * values to branch on.
	 */
	private String orderStatusForString;
	private String paymentMethodForString;
	private String merchantName;
	/**
	 * orderAmount is independent of productAmount, deliveryAmount and the payment parts below;
	 * none of them is summed from the others.
	 */
	private Double orderAmount;
	private Double productAmount;
	private Double deliveryAmount;
	private Double accountAmount;
	private Double couponAmount;
	private Double cashAmount;
	private GoodReceiverVO goodReceiver;
	private List<InvoiceVO> invoiceList;
	private List<OrderItemVO> orderItemList;
	/**
	 * Each child is itself an OrderV2, and a child can hold children of its own, which gives a
	 * recursive structure.
	 */
	private List<OrderV2> childOrderList;

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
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

	public long getGateway() {
		return gateway;
	}

	public void setGateway(long gateway) {
		this.gateway = gateway;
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

	public String getPaymentMethodForString() {
		return paymentMethodForString;
	}

	public void setPaymentMethodForString(String paymentMethodForString) {
		this.paymentMethodForString = paymentMethodForString;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public Double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Double getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(Double productAmount) {
		this.productAmount = productAmount;
	}

	public Double getDeliveryAmount() {
		return deliveryAmount;
	}

	public void setDeliveryAmount(Double deliveryAmount) {
		this.deliveryAmount = deliveryAmount;
	}

	public Double getAccountAmount() {
		return accountAmount;
	}

	public void setAccountAmount(Double accountAmount) {
		this.accountAmount = accountAmount;
	}

	public Double getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(Double couponAmount) {
		this.couponAmount = couponAmount;
	}

	public Double getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(Double cashAmount) {
		this.cashAmount = cashAmount;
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

	public List<OrderItemVO> getOrderItemList() {
		return orderItemList;
	}

	public void setOrderItemList(List<OrderItemVO> orderItemList) {
		this.orderItemList = orderItemList;
	}

	public List<OrderV2> getChildOrderList() {
		return childOrderList;
	}

	public void setChildOrderList(List<OrderV2> childOrderList) {
		this.childOrderList = childOrderList;
	}
}
