/*
 * A serializable bean that pairs a ProductVO with the color and size strings naming that item
 * within a series. Every setter stores its argument unchecked, so any field may be null.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;

/**
 * 系列商品中的一个子商品及其颜色、尺码
 */
public class SeriesProductVO implements Serializable {
	private static final long serialVersionUID = -908443602139994845L;
	/**
	 * The setter keeps the reference it is given, so later changes to that ProductVO show through
	 * this object.
	 */
	private ProductVO productVO;
	private String productColor;
	private String productSize;

	public ProductVO getProductVO() {
		return productVO;
	}

	public void setProductVO(ProductVO productVO) {
		this.productVO = productVO;
	}

	public String getProductColor() {
		return productColor;
	}

	public void setProductColor(String productColor) {
		this.productColor = productColor;
	}

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}
}
