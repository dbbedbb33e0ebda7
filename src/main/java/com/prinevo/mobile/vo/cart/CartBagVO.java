/*
 * Groups one merchant's cart lines with that group's quantity and delivery-fee totals. The totals
 * are stored as set and are not computed from cartItemVOs here.
 */
package com.prinevo.mobile.vo.cart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车中一个商家的包裹
 */
public class CartBagVO implements Serializable {
	private static final long serialVersionUID = -1397799692672943003L;
	private String merchantName;
	private Long totalquantity;
	// Non-null default: the guest cart never sets it and CartActivity adds it up.
	private BigDecimal totalDeliveryFee = BigDecimal.ZERO;
	private List<CartItemVO> cartItemVOs;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public Long getTotalquantity() {
		return totalquantity;
	}

	public void setTotalquantity(Long totalquantity) {
		this.totalquantity = totalquantity;
	}

	public BigDecimal getTotalDeliveryFee() {
		return totalDeliveryFee;
	}

	/**
	 * Stores the argument as it is, including null, so the non-null default only holds until a
	 * caller replaces it.
	 */
	public void setTotalDeliveryFee(BigDecimal totalDeliveryFee) {
		this.totalDeliveryFee = totalDeliveryFee;
	}

	/**
	 * Returns the same list instance the setter received, so changes made through it show in this
	 * object.
	 */
	public List<CartItemVO> getCartItemVOs() {
		return cartItemVOs;
	}

	public void setCartItemVOs(List<CartItemVO> cartItemVOs) {
		this.cartItemVOs = cartItemVOs;
	}
}
