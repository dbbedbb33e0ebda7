/*
 * Serializable result holder that pairs an Integer type code with five independent lists: coupons,
 * products, groupons, RockProductV2 entries and prize products. Each accessor only stores or
 * returns a reference, so any list stays null until its setter is called. Nothing here checks that
 * resultType matches the lists that are filled.
 */
package com.prinevo.mobile.vo.promotion;

import com.prinevo.mobile.vo.groupon.GrouponVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;
import java.util.List;

public class RockResultV2 implements Serializable{

	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -462427150506797397L;
	private Integer resultType;
	private List<RockCouponVO> couponVOList;
	private List<ProductVO> productVOList;
	private List<GrouponVO> grouponVOList;
	private List<RockProductV2> rockProductV2List;
	private List<RockPrizeProductVO> prizeProductVOList;
	public Integer getResultType() {
		return resultType;
	}
	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}
	/**
	 * Returns the stored list itself, so a caller that changes it also changes this object.
	 */
	public List<RockCouponVO> getCouponVOList() {
		return couponVOList;
	}
	public void setCouponVOList(List<RockCouponVO> couponVOList) {
		this.couponVOList = couponVOList;
	}
	public List<RockProductV2> getRockProductV2List() {
		return rockProductV2List;
	}
	public void setRockProductV2List(List<RockProductV2> rockProductV2List) {
		this.rockProductV2List = rockProductV2List;
	}
	public List<ProductVO> getProductVOList() {
		return productVOList;
	}
	public void setProductVOList(List<ProductVO> productVOList) {
		this.productVOList = productVOList;
	}
	public List<GrouponVO> getGrouponVOList() {
		return grouponVOList;
	}
	public void setGrouponVOList(List<GrouponVO> grouponVOList) {
		this.grouponVOList = grouponVOList;
	}
	public List<RockPrizeProductVO> getPrizeProductVOList() {
		return prizeProductVOList;
	}
	public void setPrizeProductVOList(List<RockPrizeProductVO> prizeProductVOList) {
		this.prizeProductVOList = prizeProductVOList;
	}
}
