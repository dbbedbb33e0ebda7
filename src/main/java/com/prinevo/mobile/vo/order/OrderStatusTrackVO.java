/*
 * Records one tracking step for a package: when it happened, its content text and a remark.
 */
package com.prinevo.mobile.vo.order;

import java.io.Serializable;
import java.util.Date;

/**
 * 包裹物流跟踪的一条记录
 */
public class OrderStatusTrackVO implements Serializable {
	private static final long serialVersionUID = -4187011598098089620L;
	/**
	 * The getter returns the same mutable Date the setter received, so changing that Date alters
	 * this record.
	 */
	private Date oprCreatetime;
	private String oprContent;
	private String oprRemark;

	public Date getOprCreatetime() {
		return oprCreatetime;
	}

	public void setOprCreatetime(Date oprCreatetime) {
		this.oprCreatetime = oprCreatetime;
	}

	public String getOprContent() {
		return oprContent;
	}

	public void setOprContent(String oprContent) {
		this.oprContent = oprContent;
	}

	public String getOprRemark() {
		return oprRemark;
	}

	public void setOprRemark(String oprRemark) {
		this.oprRemark = oprRemark;
	}
}
