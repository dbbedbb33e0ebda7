/*
 * Serializable box holding an Integer type alongside one RockProductV2 and one RockCouponVO. The
 * type is not checked against which object is set, so either, both or neither may be null.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;

public class StorageBoxVO implements Serializable {
	private static final long serialVersionUID = 483632140849167299L;
	private Integer type;
	private RockProductV2 rockProductV2;
	private RockCouponVO rockCouponVO;
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public RockProductV2 getRockProductV2() {
		return rockProductV2;
	}
	public void setRockProductV2(RockProductV2 rockProductV2) {
		this.rockProductV2 = rockProductV2;
	}
	public RockCouponVO getRockCouponVO() {
		return rockCouponVO;
	}
	public void setRockCouponVO(RockCouponVO rockCouponVO) {
		this.rockCouponVO = rockCouponVO;
	}
}
