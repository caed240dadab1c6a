/*
 * Carries everything the checkout step needs in one object: the basket products, the address list,
 * the account balance and the coupons. It only stores what it is given. Nothing is filled or
 * checked here, so the lists stay null and the balance 0.0 until the setters run.
 */
package com.almezo.activity.conf;

import com.almezo.entity.AddressManage;
import com.almezo.entity.Coupon;
import com.almezo.entity.Product;

import java.util.List;

/**
 * 结算所需的数据：洗衣篮中的产品、收货地址、账户余额和优惠券，由 USR_AddressList_YEDialog 组合后交给
 * SettlementActivity。
 */
public class OrderdetailConfiguration {
	private List<Product> lProducts;//洗衣篮中的产品
	private List<AddressManage> lAddressManages;//地址列表
	private double yue;//账户余额
	private List<Coupon> lCoupons;//优惠券

	public List<Product> getlProducts() {
		return lProducts;
	}

	public void setlProducts(List<Product> lProducts) {
		this.lProducts = lProducts;
	}

	public List<AddressManage> getlAddressManages() {
		return lAddressManages;
	}

	public void setlAddressManages(List<AddressManage> lAddressManages) {
		this.lAddressManages = lAddressManages;
	}

	public double getYue() {
		return yue;
	}

	public void setYue(double yue) {
		this.yue = yue;
	}

	public List<Coupon> getlCoupons() {
		return lCoupons;
	}

	public void setlCoupons(List<Coupon> lCoupons) {
		this.lCoupons = lCoupons;
	}
}
