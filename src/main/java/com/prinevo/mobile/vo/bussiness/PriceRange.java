/*
 * Price filter bounds as boxed Longs, so start or end may be null when unset; the two are set
 * independently, with no order between them enforced.
 */
package com.prinevo.mobile.vo.bussiness;

import java.io.Serializable;

/**
 * 价格区间筛选项；end 不小于 Integer.MAX_VALUE 表示无上限，0/0 表示不限
 */
public class PriceRange implements Serializable {
	private static final long serialVersionUID = 3232187744792486640L;
	private Long start;
	private Long end;

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(Long end) {
		this.end = end;
	}
}
