/*
 * Describes one color and size combination by its own id, the sub-product id it maps to and an
 * upperSaleNum count, all stored as given.
 */
package com.prinevo.mobile.vo.groupon;

import java.io.Serializable;

/**
 * 团购系列中的一个颜色尺码组合
 */
public class GrouponSerialVO implements Serializable {
	private static final long serialVersionUID = 7402963463383680225L;
	private Long id;
	private Long subProductId;
	/**
	 * Stored as free-form strings, with no check against any list of allowed values.
	 */
	private String productColor;
	private String productSize;
	/**
	 * Integer, so a missing value reads as null and must be checked before unboxing.
	 */
	private Integer upperSaleNum;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSubProductId() {
		return subProductId;
	}

	public void setSubProductId(Long subProductId) {
		this.subProductId = subProductId;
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

	public Integer getUpperSaleNum() {
		return upperSaleNum;
	}

	public void setUpperSaleNum(Integer upperSaleNum) {
		this.upperSaleNum = upperSaleNum;
	}
}
