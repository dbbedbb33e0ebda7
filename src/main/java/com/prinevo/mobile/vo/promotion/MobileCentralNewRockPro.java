/*
 * Serializable bean that describes one rock promotion: merchant, landing page, rate, coupon
 * activity, type, coupon limit, rocked count, a coordinate pair, group-buy and product id lists,
 * prize product details and an activity picture. It holds no logic, and each field is read and
 * written only through its own getter and setter. No field is checked against another.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;
import java.util.List;

public class MobileCentralNewRockPro implements Serializable {
    private static final long serialVersionUID = 221891844300438227L;
    /**
     * The explicit null initializers match Java's default for object fields, so every field starts
     * unset and boxed getters can return null; unboxing such a result throws NullPointerException.
     */
    private Long id = null;
    private String merchantId = null;
    private Long landingPageId = null;
    private Double rate = null;
    /**
     * The accessor names follow this field name, so its bean property is couponActivityIdId;
     * renaming only the field leaves the accessors as they are.
     */
    private Long couponActivityIdId = null;
    private Integer type;
    /**
     * The coupon limit is an Integer while rockedNum is a Long, so comparing the two widens the
     * limit to long. Nothing here keeps the rocked count at or below the limit.
     */
    private Integer couponLimitNum;
    private Long rockedNum;

    /**
     * 经度
     */
    private Double lng;
    /**
     * 纬度
     */
    private Double lat;
    private String vmId;
    /**
     * 团购活动Id列表
     */
    private List<Long> grouponIdList;
    /**
     * 产品Id列表
     */
    private List<Long> productIdList;
    /**
     * 摇奖产品详情信息
     */
    private List<MobileCentralprizeProductVO> mobileCentralprizeProductVOList;

    private String activityPic;

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * Returns the stored list reference, so adding or removing ids through it changes this bean.
     * The same applies to the product id and prize product lists.
     */
    public List<Long> getGrouponIdList() {
        return grouponIdList;
    }

    public void setGrouponIdList(List<Long> grouponIdList) {
        this.grouponIdList = grouponIdList;
    }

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

    public Long getLandingPageId() {
        return landingPageId;
    }

    public void setLandingPageId(Long landingPageId) {
        this.landingPageId = landingPageId;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Long getCouponActivityIdId() {
        return couponActivityIdId;
    }

    public void setCouponActivityIdId(Long couponActivityIdId) {
        this.couponActivityIdId = couponActivityIdId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCouponLimitNum() {
        return couponLimitNum;
    }

    public void setCouponLimitNum(Integer couponLimitNum) {
        this.couponLimitNum = couponLimitNum;
    }

    public List<Long> getProductIdList() {
        return productIdList;
    }

    public void setProductIdList(List<Long> productIdList) {
        this.productIdList = productIdList;
    }

    public List<MobileCentralprizeProductVO> getMobileCentralprizeProductVOList() {
        return mobileCentralprizeProductVOList;
    }

    /**
     * Stores the list exactly as passed, null included, replacing any earlier list.
     */
    public void setMobileCentralprizeProductVOList(List<MobileCentralprizeProductVO> mobileCentralprizeProductVOList) {
        this.mobileCentralprizeProductVOList = mobileCentralprizeProductVOList;
    }

    public String getActivityPic() {
        return activityPic;
    }

    public void setActivityPic(String activityPic) {
        this.activityPic = activityPic;
    }

    public Long getRockedNum() {
        return rockedNum;
    }

    public void setRockedNum(Long rockedNum) {
        this.rockedNum = rockedNum;
    }
}
