/*
 * Carries everything known about one product for display and purchase: ids, names, image
 * locations, several prices, purchase and status flags, counts, merchant details, a rating summary
 * and series variants. CartItemVO, OrderItemVO, FavoriteVO and GrouponVO each embed it by
 * reference, so one instance may be reached from several of those objects. Most fields are
 * nullable wrappers or references; only canBuy is primitive, and it defaults to false. No value is
 * derived from another inside the class.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;
import java.util.List;

/**
 * 商品信息
 */
public class ProductVO implements Serializable {
	private static final long serialVersionUID = 5374249105484117135L;
	private Long productId;
	private Long merchantId;
	private String cnName;
	private String description;
	/**
	 * Two single default image locations, plus the midleProductUrl array, which is stored and
	 * returned without copying.
	 */
	private String miniDefaultProductUrl;
	private String midleDefaultProductUrl;
	/**
	 * Held by reference: the getter returns the same array, so writes to its elements change this
	 * product.
	 */
	private String[] midleProductUrl;
	/**
	 * price, maketPrice and promotionPrice are independent Doubles, and any of them may be null;
	 * choosing which one to show is left to callers.
	 */
	private Double price;
	private Double maketPrice;
	private Double promotionPrice;
	/**
	 * A String id, unlike the Long productId and merchantId.
	 */
	private String promotionId;
	/**
	 * The only primitive field, so a product reads as not buyable until setCanBuy(true) is called.
	 */
	private boolean canBuy;
	private Integer score;
	private Integer experienceCount;
	private Integer shoppingCount;
	/**
	 * These status markers are Integers rather than booleans, so callers compare their values and
	 * must handle null.
	 */
	private Integer isPrinevo;
	private Integer isSoldOut;
	private Integer isGift;
	private Integer ruleType;
	private Integer cmsPointProduct;
	/**
	 * isMingPin and hasCash are Strings, not Integers like the flags above, so they are compared
	 * as text.
	 */
	private String isMingPin;
	private String hasCash;
	private MerchantInfoVO merchantInfoVO;
	/**
	 * A nested rating summary, which stays null until one is set.
	 */
	private ProductRatingVO rating;
	/**
	 * Series variants as SeriesProductVO entries, kept apart from colorList and sizeList; the
	 * class does not keep them consistent.
	 */
	private List<SeriesProductVO> seriesProductVOList;
	/**
	 * Holds SeriesColorVO objects, while sizeList holds plain strings, so colors and sizes are not
	 * parallel lists of the same type.
	 */
	private List<SeriesColorVO> colorList;
	private List<String> sizeList;

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMiniDefaultProductUrl() {
		return miniDefaultProductUrl;
	}

	public void setMiniDefaultProductUrl(String miniDefaultProductUrl) {
		this.miniDefaultProductUrl = miniDefaultProductUrl;
	}

	public String getMidleDefaultProductUrl() {
		return midleDefaultProductUrl;
	}

	public void setMidleDefaultProductUrl(String midleDefaultProductUrl) {
		this.midleDefaultProductUrl = midleDefaultProductUrl;
	}

	public String[] getMidleProductUrl() {
		return midleProductUrl;
	}

	public void setMidleProductUrl(String[] midleProductUrl) {
		this.midleProductUrl = midleProductUrl;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getMaketPrice() {
		return maketPrice;
	}

	public void setMaketPrice(Double maketPrice) {
		this.maketPrice = maketPrice;
	}

	public Double getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(Double promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public boolean getCanBuy() {
		return canBuy;
	}

	public void setCanBuy(boolean canBuy) {
		this.canBuy = canBuy;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getExperienceCount() {
		return experienceCount;
	}

	public void setExperienceCount(Integer experienceCount) {
		this.experienceCount = experienceCount;
	}

	public Integer getShoppingCount() {
		return shoppingCount;
	}

	public void setShoppingCount(Integer shoppingCount) {
		this.shoppingCount = shoppingCount;
	}

	public Integer getIsPrinevo() {
		return isPrinevo;
	}

	public void setIsPrinevo(Integer isPrinevo) {
		this.isPrinevo = isPrinevo;
	}

	public Integer getIsSoldOut() {
		return isSoldOut;
	}

	public void setIsSoldOut(Integer isSoldOut) {
		this.isSoldOut = isSoldOut;
	}

	public Integer getIsGift() {
		return isGift;
	}

	public void setIsGift(Integer isGift) {
		this.isGift = isGift;
	}

	public Integer getRuleType() {
		return ruleType;
	}

	public void setRuleType(Integer ruleType) {
		this.ruleType = ruleType;
	}

	public Integer getCmsPointProduct() {
		return cmsPointProduct;
	}

	public void setCmsPointProduct(Integer cmsPointProduct) {
		this.cmsPointProduct = cmsPointProduct;
	}

	public String getIsMingPin() {
		return isMingPin;
	}

	public void setIsMingPin(String isMingPin) {
		this.isMingPin = isMingPin;
	}

	public String getHasCash() {
		return hasCash;
	}

	public void setHasCash(String hasCash) {
		this.hasCash = hasCash;
	}

	public MerchantInfoVO getMerchantInfoVO() {
		return merchantInfoVO;
	}

	public void setMerchantInfoVO(MerchantInfoVO merchantInfoVO) {
		this.merchantInfoVO = merchantInfoVO;
	}

	public ProductRatingVO getRating() {
		return rating;
	}

	public void setRating(ProductRatingVO rating) {
		this.rating = rating;
	}

	public List<SeriesProductVO> getSeriesProductVOList() {
		return seriesProductVOList;
	}

	public void setSeriesProductVOList(List<SeriesProductVO> seriesProductVOList) {
		this.seriesProductVOList = seriesProductVOList;
	}

	public List<SeriesColorVO> getColorList() {
		return colorList;
	}

	public void setColorList(List<SeriesColorVO> colorList) {
		this.colorList = colorList;
	}

	public List<String> getSizeList() {
		return sizeList;
	}

	public void setSizeList(List<String> sizeList) {
		this.sizeList = sizeList;
	}
}
