/*
 * Wraps a ProductVO with the shelf-life limit in days, the product type and the product id used by
 * this rock activity. RockGameProductVO nests it, and it holds only getters and setters.
 */
package com.prinevo.mobile.vo.promotion;

import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;

public class RockProductV2 implements Serializable{
	private static final long serialVersionUID = -7229439909952492344L;
	/**
	 * 产品信息
	 */
	private ProductVO prodcutVO;
	/**
	 * 本次摇奖活动保质期期限 单位为天
	 */
	private Long productAging;
	/**
	 * 本次摇奖活动产品类型
	 */
	private Integer rockProductType;
	/**
	 * 本次摇奖活动产品Id
	 */
	private Long rockProductId;

	/**
	 * Returns the stored ProductVO reference, which is null until the setter is called.
	 */
	public ProductVO getProdcutVO() {
		return prodcutVO;
	}

	public void setProdcutVO(ProductVO prodcutVO) {
		this.prodcutVO = prodcutVO;
	}

	public Long getProductAging() {
		return productAging;
	}

	public void setProductAging(Long productAging) {
		this.productAging = productAging;
	}

	public Integer getRockProductType() {
		return rockProductType;
	}

	public void setRockProductType(Integer rockProductType) {
		this.rockProductType = rockProductType;
	}

	public Long getRockProductId() {
		return rockProductId;
	}

	public void setRockProductId(Long rockProductId) {
		this.rockProductId = rockProductId;
	}
}
