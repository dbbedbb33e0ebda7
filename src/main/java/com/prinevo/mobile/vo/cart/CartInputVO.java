/*
 * Identifies one cart line to submit by product, merchant and promotion condition. The three
 * fields are independent, and each stays null until it is set.
 */
package com.prinevo.mobile.vo.cart;

import java.io.Serializable;

/**
 * 删除购物车商品时提交的商品
 */
public class CartInputVO implements Serializable {
	private static final long serialVersionUID = -5791881058678692165L;
	private Long productId;
	private Long merchantId;
	/**
	 * Kept as a String and stored as given; no format is checked here.
	 */
	private String promotionCondition;

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public String getPromotionCondition() {
		return promotionCondition;
	}

	public void setPromotionCondition(String promotionCondition) {
		this.promotionCondition = promotionCondition;
	}
}
