/*
 * Pairs a ProductVO with the number of people who joined the rock activity and the limit on that
 * number.
 */
package com.prinevo.mobile.vo.promotion;

import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;

/**
 * 
 * <pre>
 *     摇奖产品
 * </pre>
 */
public class RockProductVO implements Serializable {
	private static final long serialVersionUID = 340207428525664560L;
	private ProductVO productVO;
	/**
	 * 参与摇奖活动人数
	 */
	private Integer rockJoinPeopleNum;
	/**
	 * 参与摇奖人数限制
	 */
	private Integer rockPeopleNumLimit;

	public ProductVO getProductVO() {
		return productVO;
	}

	public void setProductVO(ProductVO productVO) {
		this.productVO = productVO;
	}

	public Integer getRockJoinPeopleNum() {
		return rockJoinPeopleNum;
	}

	public void setRockJoinPeopleNum(Integer rockJoinPeopleNum) {
		this.rockJoinPeopleNum = rockJoinPeopleNum;
	}

	public Integer getRockPeopleNumLimit() {
		return rockPeopleNumLimit;
	}

	public void setRockPeopleNumLimit(Integer rockPeopleNumLimit) {
		this.rockPeopleNumLimit = rockPeopleNumLimit;
	}
}
