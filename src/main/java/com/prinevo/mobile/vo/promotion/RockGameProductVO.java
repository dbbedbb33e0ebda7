/*
 * Serializable bean for one rock game product. It holds merchant, product code, landing page,
 * coupon, right and wrong codes, a start and end time, a nested RockProductV2, result codes, an
 * audio URL, a result object, picked and unpicked pictures and a sent flag. It has no logic beyond
 * getters and setters, and nothing checks that the start time comes before the end time.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;
import java.util.Date;

public class RockGameProductVO implements Serializable {

    private static final long serialVersionUID = 3522806077436190209L;
    private Long id = null;
    private String merchantId = null;
    private String productCode = null;
    private Long landingPageId = null;
    private Long couponId = null;
    private String rightCode = null;
    private String wrongCode = null;
    /**
     * Date is mutable, and the getters return the stored instance, so a caller changing the
     * returned Date also changes this bean.
     */
    private Date startTime = null;
    private Date endTime = null;
    /**
     * Holds the nested product record with its shelf-life days, product type and product id.
     */
    private RockProductV2 rockProductV2 = null;

    /**
     * The array is stored and returned by reference, so changing an element through either the
     * getter or the setter argument alters this bean.
     */
    private String[] resultCodes;
    //摇奖音频的url
    private String audioUrl;

    private CommonRockResultVO commonRockResultVO;

    /**
     * Both picture fields are plain strings, and nothing in this class chooses between them.
     */
    private String picturePicked;
    private String pictureUnpicked;
    /**
     * Three states are possible: null, true and false. Unboxing a null from getIsSended throws
     * NullPointerException, so compare it with Boolean.TRUE.equals instead.
     */
    private Boolean isSended = null;
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Long getLandingPageId() {
        return landingPageId;
    }

    public void setLandingPageId(Long landingPageId) {
        this.landingPageId = landingPageId;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public String getRightCode() {
        return rightCode;
    }

    public void setRightCode(String rightCode) {
        this.rightCode = rightCode;
    }

    public String getWrongCode() {
        return wrongCode;
    }

    public void setWrongCode(String wrongCode) {
        this.wrongCode = wrongCode;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public RockProductV2 getRockProductV2() {
        return rockProductV2;
    }

    public void setRockProductV2(RockProductV2 rockProductV2) {
        this.rockProductV2 = rockProductV2;
    }

    public String[] getResultCodes() {
        return resultCodes;
    }

    public void setResultCodes(String[] resultCodes) {
        this.resultCodes = resultCodes;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public CommonRockResultVO getCommonRockResultVO() {
        return commonRockResultVO;
    }

    public void setCommonRockResultVO(CommonRockResultVO commonRockResultVO) {
        this.commonRockResultVO = commonRockResultVO;
    }

    public String getPicturePicked() {
        return picturePicked;
    }

    public void setPicturePicked(String picturePicked) {
        this.picturePicked = picturePicked;
    }

    public String getPictureUnpicked() {
        return pictureUnpicked;
    }

    public void setPictureUnpicked(String pictureUnpicked) {
        this.pictureUnpicked = pictureUnpicked;
    }

    public Boolean getIsSended() {
        return isSended;
    }

    public void setIsSended(Boolean isSended) {
        this.isSended = isSended;
    }
}
