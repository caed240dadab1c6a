/*
 * Plain holder for the logged-in salesman, filled by AdminUserFunction. A field whose element is
 * missing from the reply stays null.
 */
package com.almezo.entity;

/**
 * 业务员：BUS_SalesManLogin 登录成功时返回。AccountName 是业务员接口（BUS_*、NotifySales）使用的账号。
 */
public class AdminUser {
	private String userName;//姓名
	private String accountName;//账号

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
