/*
 * Carries an advertising promotion as nothing more than a list of hot-point slots. The list is
 * kept by reference and reads null until the setter runs.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;
import java.util.List;

/**
 * 广告促销，含一组热点
 */
public class AdvertisingPromotionVO implements Serializable {
	private static final long serialVersionUID = -2517430226035628996L;
	private List<HotPointNewVO> hotPointNewVOList;

	public List<HotPointNewVO> getHotPointNewVOList() {
		return hotPointNewVOList;
	}

	public void setHotPointNewVOList(List<HotPointNewVO> hotPointNewVOList) {
		this.hotPointNewVOList = hotPointNewVOList;
	}
}
