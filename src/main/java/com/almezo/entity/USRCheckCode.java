/*
 * Plain holder for one verification-code record; fields start null, and the setters store the
 * given value unchanged.
 */
package com.almezo.entity;

/**
 * 验证码：USR_CheckCode 返回的 DATA 中的一条。字段名与 JSON 的键相同（Mobile、VerifyCode、
 * UniqueCode），Gson 按字段名填充，所以不能改名。
 */
public class USRCheckCode {
	/**
	 * Setter parameters are lowercase, so the assignments need no this. qualifier.
	 */
	private String Mobile;//手机号
	private String VerifyCode;//验证码
	private String UniqueCode;//注册时发送的唯一码

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getVerifyCode() {
		return VerifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		VerifyCode = verifyCode;
	}

	public String getUniqueCode() {
		return UniqueCode;
	}

	public void setUniqueCode(String uniqueCode) {
		UniqueCode = uniqueCode;
	}
}
