/*
 * Holds one page of results of any element type, together with paging figures that callers fill
 * in. totalSize is independent of objList.size().
 */
package com.prinevo.mobile.vo.core;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果：当前页的对象列表与总数
 */
public class Page<T> implements Serializable {
	private static final long serialVersionUID = 5725275856902366200L;
	/**
	 * Serializing a Page requires the list and its elements to be serializable; otherwise writing
	 * it throws NotSerializableException.
	 */
	private List<T> objList;
	private int totalSize;
	private int currentPage;
	private int pageSize;

	public List<T> getObjList() {
		return objList;
	}

	public void setObjList(List<T> objList) {
		this.objList = objList;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
