/*
 * A serializable class that declares only its version id and holds no data.
 */
package com.prinevo.mobile.vo.search;

import java.io.Serializable;

/**
 * 搜索结果的站点类型（自营、卖场、第三方商家）
 */
public class SearchSiteTypeVO implements Serializable {
	private static final long serialVersionUID = 1626041410706287443L;
}
