/*
 * Extends MobilePromotionVO with a condition value and a paged list of the promotion's products.
 * The page is created empty up front, so its getter returns non-null unless the setter was given
 * null.
 */
package com.prinevo.mobile.vo.promotion;

import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.product.MobilePromotionVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;

/**
 * 
 * <pre>
 *     移动端的促销详细信息 包括产品信息，促销信息
 * </pre>
 */
public class MobilePromotionDetailVO extends MobilePromotionVO implements
		Serializable {
	private static final long serialVersionUID = 8720035258814207541L;
	/**
	 * 条件值 满几件 折扣条件为比例 
	 */
	private Long conditionValue;
	/**
	 * 促销下产品列表，分页
	 */
	private Page<ProductVO> pageProductVOList = new Page<ProductVO>();

	public Long getConditionValue() {
		return conditionValue;
	}

	public void setConditionValue(Long conditionValue) {
		this.conditionValue = conditionValue;
	}

	public Page<ProductVO> getPageProductVOList() {
		return pageProductVOList;
	}

	/**
	 * Accepts null, which replaces the default empty Page.
	 */
	public void setPageProductVOList(Page<ProductVO> pageProductVOList) {
		this.pageProductVOList = pageProductVOList;
	}

}
