/*
 * Holds one recently viewed product with its group-buy fields as plain get/set properties, with no
 * checks or derived values.
 */
package com.mivilor.util;

import com.prinevo.mobile.vo.product.ProductVO;

/** 最近浏览的一条记录：商品及其团购信息 */
public class RecentlyBrowseVO {
	private ProductVO productVO;
	/**
	 * Every field except productVO is a boxed number, so each is null until set and must be
	 * checked before unboxing.
	 */
	private Integer groupon;
	private Integer isPhoneExclusive;
	private Integer peopleNumber;
	private Long grouponId;
	private Integer categoryId;
	private Long areaId;

	public ProductVO getProductVO() {
		return productVO;
	}

	public void setProductVO(ProductVO productVO) {
		this.productVO = productVO;
	}

	/** 1 为团购 */
	public Integer isGroupon() {
		return groupon;
	}

	public void setGroupon(Integer groupon) {
		this.groupon = groupon;
	}

	public Integer getIsPhoneExclusive() {
		return isPhoneExclusive;
	}

	public void setIsPhoneExclusive(Integer isPhoneExclusive) {
		this.isPhoneExclusive = isPhoneExclusive;
	}

	public Integer getPeopleNumber() {
		return peopleNumber;
	}

	public void setPeopleNumber(Integer peopleNumber) {
		this.peopleNumber = peopleNumber;
	}

	public Long getGrouponId() {
		return grouponId;
	}

	public void setGrouponId(Long grouponId) {
		this.grouponId = grouponId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}
}
