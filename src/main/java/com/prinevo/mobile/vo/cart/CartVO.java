/*
 * Represents the whole cart as a list of per-merchant CartBagVO groups plus cart-wide quantity,
 * price and weight totals. The totals are stored as set and are not summed from the groups.
 */
package com.prinevo.mobile.vo.cart;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车
 */
public class CartVO implements Serializable {
	private static final long serialVersionUID = 1951655098413852623L;
	private List<CartBagVO> cartBagVOs;
	/**
	 * Long and Double wrappers, so each total is null until set rather than zero.
	 */
	private Long totalquantityMall;
	private Double totalpriceMall;
	private Double totalWeight;

	public List<CartBagVO> getCartBagVOs() {
		return cartBagVOs;
	}

	public void setCartBagVOs(List<CartBagVO> cartBagVOs) {
		this.cartBagVOs = cartBagVOs;
	}

	public Long getTotalquantityMall() {
		return totalquantityMall;
	}

	public void setTotalquantityMall(Long totalquantityMall) {
		this.totalquantityMall = totalquantityMall;
	}

	public Double getTotalpriceMall() {
		return totalpriceMall;
	}

	public void setTotalpriceMall(Double totalpriceMall) {
		this.totalpriceMall = totalpriceMall;
	}

	public Double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(Double totalWeight) {
		this.totalWeight = totalWeight;
	}
}
