package com.prinevo.mobile.vo.product;

import java.io.Serializable;
import java.util.List;

/**
 * A category node whose children are CategoryVO too, so a whole tree is serialized as one object
 * graph.
 */
public class CategoryVO implements Serializable {
	private static final long serialVersionUID = 1905185666262766160L;
	private Long id = null;
	private String categoryName = null;
	private String advCode = null;
	/**
	 * Any list stored here must be a Serializable implementation, since List itself is not.
	 */
	private List<CategoryVO> childCategoryVOList = null;
	private String categoryPicUrl = null;

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * 
	 * @param categoryName
	 *            the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * @return the childCategoryVOList
	 */
	public List<CategoryVO> getChildCategoryVOList() {
		// Returns the stored list itself, so callers' changes alter this node; null when no
		// children were set.
		return childCategoryVOList;
	}

	/**
	 * @param childCategoryVOList
	 *            the childCategoryVOList to set
	 */
	public void setChildCategoryVOList(List<CategoryVO> childCategoryVOList) {
		this.childCategoryVOList = childCategoryVOList;
	}

	/**
	 * @return the categoryPicUrl
	 */
	public String getCategoryPicUrl() {
		return categoryPicUrl;
	}

	/**
	 * @param categoryPicUrl
	 *            the categoryPicUrl to set
	 */
	public void setCategoryPicUrl(String categoryPicUrl) {
		this.categoryPicUrl = categoryPicUrl;
	}

	/**
	 * 广告代码
	 * @return the advCode
	 */
	public String getAdvCode() {
		return advCode;
	}

	/**
	 * 广告代码
	 * @param advCode the advCode to set
	 */
	public void setAdvCode(String advCode) {
		this.advCode = advCode;
	}

}
