/*
 * Summarizes a product's reviews as a total count, three rating ratios and a short list of
 * ProductExperienceVO entries. ProductVO holds it through its rating field.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;
import java.util.List;

/**
 * 商品评价统计：好/中/差评比例（0~1）与前5条评价
 */
public class ProductRatingVO implements Serializable {
	private static final long serialVersionUID = 7925584835982617158L;
	private Integer totalExperiencesCount;
	/**
	 * The three ratios are separate Doubles set one by one; the class does not check that they
	 * fall in range or add up to 1.
	 */
	private Double goodRating;
	private Double middleRating;
	private Double badRating;
	/**
	 * The list is stored as given, so this class does not limit its length to five or tie it to
	 * totalExperiencesCount.
	 */
	private List<ProductExperienceVO> top5Experience;

	public Integer getTotalExperiencesCount() {
		return totalExperiencesCount;
	}

	public void setTotalExperiencesCount(Integer totalExperiencesCount) {
		this.totalExperiencesCount = totalExperiencesCount;
	}

	public Double getGoodRating() {
		return goodRating;
	}

	public void setGoodRating(Double goodRating) {
		this.goodRating = goodRating;
	}

	public Double getMiddleRating() {
		return middleRating;
	}

	public void setMiddleRating(Double middleRating) {
		this.middleRating = middleRating;
	}

	public Double getBadRating() {
		return badRating;
	}

	public void setBadRating(Double badRating) {
		this.badRating = badRating;
	}

	public List<ProductExperienceVO> getTop5Experience() {
		return top5Experience;
	}

	public void setTop5Experience(List<ProductExperienceVO> top5Experience) {
		this.top5Experience = top5Experience;
	}
}
