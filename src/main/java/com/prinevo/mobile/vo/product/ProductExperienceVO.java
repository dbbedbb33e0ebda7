/*
 * Records one product review with its rating value, its text, the reviewer's name and its creation
 * time.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条商品评价
 */
public class ProductExperienceVO implements Serializable {
	private static final long serialVersionUID = -3843369335213154783L;
	/**
	 * Integer with no range check here, so any value, or null, can be stored.
	 */
	private Integer ratingLog;
	private String content;
	private String userName;
	/**
	 * Stored and returned by reference, so callers share the same mutable Date.
	 */
	private Date createtime;

	public Integer getRatingLog() {
		return ratingLog;
	}

	public void setRatingLog(Integer ratingLog) {
		this.ratingLog = ratingLog;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
