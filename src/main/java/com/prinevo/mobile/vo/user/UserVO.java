/*
 * Carries a user's login name and real name as two plain strings. Both are stored unchecked and
 * stay null until their setters run.
 */
package com.prinevo.mobile.vo.user;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserVO implements Serializable {
	private static final long serialVersionUID = -2180148751013741415L;
	private String username;
	private String userRealName;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
}
