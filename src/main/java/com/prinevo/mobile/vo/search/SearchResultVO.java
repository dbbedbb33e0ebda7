/*
 * Serializable container for a search response that holds a page of ProductVO results next to
 * filter data: brand, attributes, price range, categories and site type. Accessors only store and
 * return references, so every part is null until set. Nothing checks that the filters agree with
 * the page contents.
 */
package com.prinevo.mobile.vo.search;

import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.product.ProductVO;

import java.io.Serializable;
import java.util.List;

public class SearchResultVO implements Serializable{
	/**
	 * 手机搜索结果VO
	 */
	private static final long serialVersionUID = -749949906809674743L;
	//品牌信息
	private SearchBrandVO searchBrandVO;
	//属性列表
	private List<SearchAttributeVO> searchAttributes;
	//价格区间
	private SearchPriceVO searchPriceVO;
	/**
	 * Generic Page typed to ProductVO; the setter accepts any such page, including null.
	 */
	private Page<ProductVO> page;
	//分类信息
	private List<SearchCategoryVO> searchCategorys;
	 //自营、卖场、第三方商家
	private SearchSiteTypeVO searchSiteTypeVO;
	
	public SearchBrandVO getSearchBrandVO() {
		return searchBrandVO;
	}
	public void setSearchBrandVO(SearchBrandVO searchBrandVO) {
		this.searchBrandVO = searchBrandVO;
	}

	public List<SearchAttributeVO> getSearchAttributes() {
		return searchAttributes;
	}
	public void setSearchAttributes(
			List<SearchAttributeVO> searchAttributes) {
		this.searchAttributes = searchAttributes;
	}
	public SearchPriceVO getSearchPriceVO() {
		return searchPriceVO;
	}
	public void setSearchPriceVO(SearchPriceVO searchPriceVO) {
		this.searchPriceVO = searchPriceVO;
	}
	public Page<ProductVO> getPage() {
		return page;
	}
	public void setPage(Page<ProductVO> page) {
		this.page = page;
	}
	/**
	 * Under JavaBeans naming these accessors expose the property as searchCategorys, so renaming
	 * them changes that property name.
	 */
	public List<SearchCategoryVO> getSearchCategorys() {
		return searchCategorys;
	}
	public void setSearchCategorys(List<SearchCategoryVO> searchCategorys) {
		this.searchCategorys = searchCategorys;
	}
	public SearchSiteTypeVO getSearchSiteTypeVO() {
		return searchSiteTypeVO;
	}
	public void setSearchSiteTypeVO(SearchSiteTypeVO searchSiteTypeVO) {
		this.searchSiteTypeVO = searchSiteTypeVO;
	}
	
}
