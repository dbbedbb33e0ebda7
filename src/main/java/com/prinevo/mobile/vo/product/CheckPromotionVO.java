/*
 * Serializable bean carrying promotion details for a product check, with two Integer flags that
 * are stored and returned without validation.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;

public class CheckPromotionVO implements Serializable{

    private static final long serialVersionUID = 8533778075853589311L;
    private String offerName;//  促销活动信息
    private Integer hasGift;//  是否有赠品
    private String cashName;//  返现名称
    private Integer HasRed;//  是否有钱包红包
	public String getOfferName() {
		return offerName;
	}
	public void setOfferName(String offerName) {
		this.offerName = offerName;
	}
	public Integer getHasGift() {
		return hasGift;
	}
	public void setHasGift(Integer hasGift) {
		this.hasGift = hasGift;
	}
	public String getCashName() {
		return cashName;
	}
	public void setCashName(String cashName) {
		this.cashName = cashName;
	}
	public Integer getHasRed() {
		return HasRed;
	}
	public void setHasRed(Integer hasRed) {
		// Assigns the capitalised field directly, while the accessor names expose it to bean tools
		// as hasRed.
		HasRed = hasRed;
	}
}
