package com.mivilor.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Cart badge and order counters, and the remote calls that change the session cart.
 */
public class Cart {
	public static long cartTotal;
	public static long mall_order_count;
	public static long order_count;
	/** A finished call of one of these drops the cached getSessionCart answer. */
	public static final Collection<String> cartMethods = new HashSet<String>(Arrays.asList(
			"addNormalProduct", "addNormalProducts", "addPromotionProduct", "addLandingpageProduct",
			"addLandingpageProducts", "updateNormalProductQuantity", "updateLandingpageProductQuantity",
			"deleteNormalProduct", "deletePromotionProduct", "deleteLandingpageProduct", "deleteProducts",
			"delAllProduct", "addOptionalProduct", "deleteOptionalProduct", "updateCartProductUnlogin",
			"rebuyOrder", "loginV3", "logout"));
}
