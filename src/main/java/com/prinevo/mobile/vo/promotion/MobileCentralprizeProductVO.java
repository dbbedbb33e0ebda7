/*
 * A serializable type with no fields apart from its version id.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;

/**
 * 摇一摇活动的奖品商品
 */
public class MobileCentralprizeProductVO implements Serializable {
	private static final long serialVersionUID = -6245766356731576746L;
}
