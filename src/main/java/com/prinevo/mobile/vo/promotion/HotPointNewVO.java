/*
 * Describes one home-page hot-point or brand-sale slot: a numeric type, a title, banner and logo
 * picture URLs, a detail URL and the products shown in the slot. Every field is a wrapper or a
 * reference that its setter stores unchecked, so each may be null.
 */
package com.prinevo.mobile.vo.promotion;

import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;
import java.util.List;

/**
 * 首页热点/品牌特卖广告位
 */
public class HotPointNewVO implements Serializable {
	private static final long serialVersionUID = -6076203917496997909L;
	/**
	 * This is a boxed Integer, so an unset type reads null rather than 0, and unboxing it
	 * unchecked throws.
	 */
	private Integer type;
	private String title;
	private String picUrl;
	private String logoPicUrl;
	private String detailUrl;
	private List<ProductVO> productVOList;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLogoPicUrl() {
		return logoPicUrl;
	}

	public void setLogoPicUrl(String logoPicUrl) {
		this.logoPicUrl = logoPicUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public List<ProductVO> getProductVOList() {
		return productVOList;
	}

	public void setProductVOList(List<ProductVO> productVOList) {
		this.productVOList = productVOList;
	}
}
