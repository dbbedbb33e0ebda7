/*
 * Pairs a product with the quantity bought and a rule type for one cart line. The ProductVO is
 * held by reference, not copied.
 */
package com.prinevo.mobile.vo.cart;

import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;

/**
 * 购物车中的一项商品
 */
public class CartItemVO implements Serializable {
	private static final long serialVersionUID = -8077019895718647777L;
	private ProductVO product;
	private Integer buyQuantity;
	/**
	 * Separate from ProductVO's own ruleType field; nothing here keeps the two equal.
	 */
	private Integer ruleType;

	public ProductVO getProduct() {
		return product;
	}

	public void setProduct(ProductVO product) {
		this.product = product;
	}

	public Integer getBuyQuantity() {
		return buyQuantity;
	}

	public void setBuyQuantity(Integer buyQuantity) {
		this.buyQuantity = buyQuantity;
	}

	public Integer getRuleType() {
		return ruleType;
	}

	public void setRuleType(Integer ruleType) {
		this.ruleType = ruleType;
	}
}
