/*
 * Groups the promotions shown on mobile into four separate lists of MobilePromotionVO: offer,
 * gift, cash-back and redemption. All four lists start null, three by explicit initializer and the
 * offer list by default, and stay null until their setter is called.
 */
package com.prinevo.mobile.vo.promotion;

import com.prinevo.mobile.vo.product.MobilePromotionVO;

import java.io.Serializable;
import java.util.List;

public class MobilePromotion implements Serializable{
	private static final long serialVersionUID = -5468596797819313793L;

	/**
     * offerPromotion list
     */
    private List<MobilePromotionVO> offerPromotionList;

    /**
     * 礼品促销展示信息 可能为空
     */
    private List<MobilePromotionVO> promotionGiftList = null;
    /**
     *返现促销账单列表
     */
    private List<MobilePromotionVO> cashPromotionList = null;
    /**
    * 换购促销账单列表
    */
    private List<MobilePromotionVO> redemptionList = null;

    /**
     * Returns the stored reference, or null if it was never set, so callers must handle null
     * before iterating.
     */
    public List<MobilePromotionVO> getOfferPromotionList() {
        return offerPromotionList;
    }

    public void setOfferPromotionList(List<MobilePromotionVO> offerPromotionList) {
        this.offerPromotionList = offerPromotionList;
    }

    public List<MobilePromotionVO> getPromotionGiftList() {
        return promotionGiftList;
    }

    /**
     * Stores the caller's list as it is, and an empty list stays distinct from null.
     */
    public void setPromotionGiftList(List<MobilePromotionVO> promotionGiftList) {
        this.promotionGiftList = promotionGiftList;
    }

    public List<MobilePromotionVO> getCashPromotionList() {
        return cashPromotionList;
    }

    public void setCashPromotionList(List<MobilePromotionVO> cashPromotionList) {
        this.cashPromotionList = cashPromotionList;
    }

    public List<MobilePromotionVO> getRedemptionList() {
        return redemptionList;
    }

    public void setRedemptionList(List<MobilePromotionVO> redemptionList) {
        this.redemptionList = redemptionList;
    }
}
