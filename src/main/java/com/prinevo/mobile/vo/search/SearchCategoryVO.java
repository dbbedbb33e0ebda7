package com.prinevo.mobile.vo.search;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果中的分类节点，子分类也是SearchCategoryVO
 */
public class SearchCategoryVO implements Serializable {
	private static final long serialVersionUID = 8129628453524009446L;
	private Long categoryId;
	private String categoryName;
	private Long num;
	// Any list here must be a mutable Serializable list (e.g. ArrayList): the screens insert a back entry into it; null marks a leaf.
	private List<SearchCategoryVO> childCategoryList;

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Long getNum() {
		return num;
	}

	public void setNum(Long num) {
		this.num = num;
	}

	public List<SearchCategoryVO> getChildCategoryList() {
		return childCategoryList;
	}

	public void setChildCategoryList(List<SearchCategoryVO> childCategoryList) {
		this.childCategoryList = childCategoryList;
	}
}
