/*
 * Records one order line as a product and the quantity bought; unlike CartItemVO, it has no rule
 * type.
 */
package com.prinevo.mobile.vo.order;

import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;

/**
 * 订单中的一项商品
 */
public class OrderItemVO implements Serializable {
	private static final long serialVersionUID = 583048734591658004L;
	private ProductVO product;
	/**
	 * Integer, so it is null until set; unbox it only after a null check.
	 */
	private Integer buyQuantity;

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
}
