/*
 * Serializable holder for app update details: a download link, two flags and a remark. Every field
 * starts as null. Both flags are Strings rather than booleans, so callers decide their values;
 * this class neither parses nor validates them.
 */
package com.prinevo.mobile.vo.system;

import java.io.Serializable;

public class DownloadVO implements Serializable{
	private static final long serialVersionUID = 1798292238081505358L;
	//下载链接
	private String downloadUrl = null;
	//是否可以升级
	private String canUpdate = null;
	//是否强制升级
	private String forceUpdate = null;
	//升级备注
	private String remark = null;
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getCanUpdate() {
		return canUpdate;
	}
	public void setCanUpdate(String canUpdate) {
		this.canUpdate = canUpdate;
	}
	/**
	 * Returns the raw String as set, possibly null, with no conversion to a boolean.
	 */
	public String getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
