/*
 * Wraps a single ProductVO reference as one favorited item; the product is null until setProduct
 * is called.
 */
package com.prinevo.mobile.vo.favorite;

import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;

/**
 * 收藏的商品
 */
public class FavoriteVO implements Serializable {
	private static final long serialVersionUID = 3978284327932221129L;
	private ProductVO product;

	public ProductVO getProduct() {
		return product;
	}

	public void setProduct(ProductVO product) {
		this.product = product;
	}
}
