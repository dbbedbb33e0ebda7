/*
 * Declares a serializable type with no fields or methods, so its instances carry no data.
 */
package com.prinevo.mobile.vo.product;

import java.io.Serializable;

/**
 * 移动端促销信息
 */
public class MobilePromotionVO implements Serializable {
	private static final long serialVersionUID = 2779635579691228998L;
}
