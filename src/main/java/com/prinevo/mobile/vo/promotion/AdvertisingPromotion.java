/*
 * Serializable holder for contextual promotions that carries a list of AdvertisingPromotionVO
 * entries together with a version-update flag and its update code; every field is set and read
 * through a plain getter and setter with no checks or defaults.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * <pre>
 * 上下文促销
 * </pre>
 */
public class AdvertisingPromotion implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6977297195718136168L;
	/**
	 * 上下文促销列表
	 */
	private List<AdvertisingPromotionVO> advertisingPromotionVOList;
	/**
     * 是否有更新版本 0为没有版本可用,1为版本可用
     */
	private Integer isUpdate;
	/**
     * 版本更新代码 如果更新为0,不用写
     */
	private String updateTag;

	/**
	 * Returns the stored list reference itself, so edits made through it change this object.
	 */
	public List<AdvertisingPromotionVO> getAdvertisingPromotionVOList() {
		return advertisingPromotionVOList;
	}

	public void setAdvertisingPromotionVOList(
			List<AdvertisingPromotionVO> advertisingPromotionVOList) {
		this.advertisingPromotionVOList = advertisingPromotionVOList;
	}

	public Integer getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(Integer isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getUpdateTag() {
		return updateTag;
	}

	public void setUpdateTag(String updateTag) {
		this.updateTag = updateTag;
	}
}
