/*
 * An empty serializable holder; only the version id is declared.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;

/**
 * 摇一摇获得的抵用券
 */
public class RockCouponVO implements Serializable {
	private static final long serialVersionUID = -8539918566283462410L;
}
