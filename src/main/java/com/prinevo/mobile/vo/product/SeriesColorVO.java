/*
 * A serializable bean holding one color of a series product and that color's picture URL. Both
 * setters store the value without checks, so either field reads null until it is set.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;

/**
 * 系列商品的一种颜色及其图片
 */
public class SeriesColorVO implements Serializable {
	private static final long serialVersionUID = 2855837106816736560L;
	private String color;
	private String picUrl;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
