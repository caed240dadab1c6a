/*
 * Plain holder for one coupon. amount is a double that defaults to 0.0. The validity dates are
 * kept as the reply's text and never parsed here, so comparing them needs a parse first.
 */
package com.almezo.entity;

/**
 * 优惠券：USR_GetCouponListByMobileID 返回的用户未使用的优惠券。
 */
public class Coupon {
	private String couponid;//优惠券ID，下单时作为 couponid 发送
	private String name;//名称
	private double amount;//金额
	private String beginDate;//有效期开始
	private String endDate;//有效期结束

	public String getCouponid() {
		return couponid;
	}

	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
