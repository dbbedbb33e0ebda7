/*
 * Collects the conditions of one search: a keyword, a category, a sort order, a brand, attribute,
 * price-range and filter strings, and the promotion and promotion level to search within. Every
 * field is a boxed or reference type, so a condition left unset reads null and can be told apart
 * from a zero value.
 */
package com.prinevo.mobile.vo.search;

import java.io.Serializable;

/**
 * 搜索条件
 */
public class SearchParameterVO implements Serializable {
	private static final long serialVersionUID = -1582574871062559798L;
	private String keyword;
	private Long categoryId;
	/**
	 * An Integer rather than an int, so "no sort order chosen" stays null instead of defaulting to
	 * 0.
	 */
	private Integer sortType;
	private Long brandId;
	/**
	 * Attributes, price range and filter each travel as one string. Nothing here parses or checks
	 * their format, so the caller's text passes on unchanged.
	 */
	private String attributes;
	private String priceRange;
	private String filter;
	private Long promotionId;
	private Long promotionLevelId;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getSortType() {
		return sortType;
	}

	public void setSortType(Integer sortType) {
		this.sortType = sortType;
	}

	public Long getBrandId() {
		return brandId;
	}

	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public Long getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(Long promotionId) {
		this.promotionId = promotionId;
	}

	public Long getPromotionLevelId() {
		return promotionLevelId;
	}

	public void setPromotionLevelId(Long promotionLevelId) {
		this.promotionLevelId = promotionLevelId;
	}
}
