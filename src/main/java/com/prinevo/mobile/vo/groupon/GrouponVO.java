/*
 * Gathers everything shown for one group-buy offer: ids linking it to a category, a product and a
 * merchant, the full ProductVO, price figures, participation counts, remaining time, purchase
 * flags and variant data. Variants are described twice, once as flat color and size string lists
 * and once as GrouponSerialVO entries, and the class keeps no link between the two. All fields are
 * plain storage, and no value is derived from another.
 */
package com.prinevo.mobile.vo.groupon;

import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;
import java.util.List;

/**
 * 团购商品；id 为 null 表示团购已过期
 */
public class GrouponVO implements Serializable {
	private static final long serialVersionUID = -504011790628205274L;
	/**
	 * Long wrapper, so it can be null, unlike remainTime, which is a primitive long and reads as 0
	 * when unset.
	 */
	private Long id;
	private String name;
	private Long categoryId;
	/**
	 * Stored separately from productVO, so this id and productVO.getProductId() can differ if they
	 * are set inconsistently.
	 */
	private Long productId;
	private Long merchantId;
	private ProductVO productVO;
	/**
	 * price, discount and saveCost are independent Doubles; saveCost is not derived from the other
	 * two here.
	 */
	private Double price;
	private Double discount;
	private Double saveCost;
	private Integer peopleNumber;
	/**
	 * Primitive long, so it cannot signal absence with null; an unset value reads as 0.
	 */
	private long remainTime;
	private Integer limitLower;
	/**
	 * isIntoCart and isGrouponSerial are Integer flags, not booleans, so callers compare their
	 * values and must handle null.
	 */
	private Integer isIntoCart;
	private Integer isGrouponSerial;
	/**
	 * Plain strings here, whereas ProductVO.colorList holds SeriesColorVO objects, so the two
	 * lists are not interchangeable.
	 */
	private List<String> colorList;
	private List<String> sizeList;
	private List<GrouponSerialVO> grouponSerials;
	private String miniImageUrl;
	private String middleImageUrl;
	private String prompt;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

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

	public ProductVO getProductVO() {
		return productVO;
	}

	public void setProductVO(ProductVO productVO) {
		this.productVO = productVO;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public Double getSaveCost() {
		return saveCost;
	}

	public void setSaveCost(Double saveCost) {
		this.saveCost = saveCost;
	}

	public Integer getPeopleNumber() {
		return peopleNumber;
	}

	public void setPeopleNumber(Integer peopleNumber) {
		this.peopleNumber = peopleNumber;
	}

	public long getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

	public Integer getLimitLower() {
		return limitLower;
	}

	public void setLimitLower(Integer limitLower) {
		this.limitLower = limitLower;
	}

	public Integer getIsIntoCart() {
		return isIntoCart;
	}

	public void setIsIntoCart(Integer isIntoCart) {
		this.isIntoCart = isIntoCart;
	}

	public Integer getIsGrouponSerial() {
		return isGrouponSerial;
	}

	public void setIsGrouponSerial(Integer isGrouponSerial) {
		this.isGrouponSerial = isGrouponSerial;
	}

	public List<String> getColorList() {
		return colorList;
	}

	public void setColorList(List<String> colorList) {
		this.colorList = colorList;
	}

	public List<String> getSizeList() {
		return sizeList;
	}

	public void setSizeList(List<String> sizeList) {
		this.sizeList = sizeList;
	}

	public List<GrouponSerialVO> getGrouponSerials() {
		return grouponSerials;
	}

	public void setGrouponSerials(List<GrouponSerialVO> grouponSerials) {
		this.grouponSerials = grouponSerials;
	}

	public String getMiniImageUrl() {
		return miniImageUrl;
	}

	public void setMiniImageUrl(String miniImageUrl) {
		this.miniImageUrl = miniImageUrl;
	}

	public String getMiddleImageUrl() {
		return middleImageUrl;
	}

	public void setMiddleImageUrl(String middleImageUrl) {
		this.middleImageUrl = middleImageUrl;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
}
