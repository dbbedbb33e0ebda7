/*
 * Serializable holder describing one payment method offered to a mobile client: its own id and
 * name, the gateway behind it with that gateway's name and logo address, a default flag, a numeric
 * payment type, a support flag and an error object. Every property is read and written only
 * through its plain getter and setter, with no checks, so any of them may be null.
 */
package com.prinevo.mobile.vo.pay;

import java.io.Serializable;

public class PaymentMethodVO implements Serializable {
	/**
	 * Kept fixed so serialized instances stay compatible; changing it makes previously serialized
	 * forms unreadable.
	 */
	private static final long serialVersionUID = -5228203756492517688L;
	private Long methodId;
	private String methodName;
	private Long gatewayId;
	private String gatewayName;
	private String gatewayImageUrl; // 支付方式logo
	/**
	 * Boxed Boolean, so callers must treat null as a third case besides true and false; the same
	 * holds for isSupport.
	 */
	private Boolean isDefaultPaymentMethod;
	private Integer paymentType;
	private String reverse;
	private Boolean isSupport;
	private PaymentMethodError errorInfo;
	
	public Long getMethodId() {
		return methodId;
	}

	public void setMethodId(Long methodId) {
		this.methodId = methodId;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Long getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(Long gatewayId) {
		this.gatewayId = gatewayId;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getGatewayImageUrl() {
		return gatewayImageUrl;
	}

	public void setGatewayImageUrl(String gatewayImageUrl) {
		this.gatewayImageUrl = gatewayImageUrl;
	}

	public Boolean getIsDefaultPaymentMethod() {
		return isDefaultPaymentMethod;
	}

	public void setIsDefaultPaymentMethod(Boolean isDefaultPaymentMethod) {
		this.isDefaultPaymentMethod = isDefaultPaymentMethod;
	}

	public Integer getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public String getReverse() {
		return reverse;
	}

	public void setReverse(String reverse) {
		this.reverse = reverse;
	}

	public Boolean getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(Boolean isSupport) {
		this.isSupport = isSupport;
	}

	public PaymentMethodError getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(PaymentMethodError errorInfo) {
		this.errorInfo = errorInfo;
	}

}
