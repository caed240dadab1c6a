/*
 * Serializable holder for one order, together with its product list; Product also implements
 * Serializable, which serializing listproes needs. Money fields are doubles that default to 0.0.
 * Status, payment type and pay status are kept as code strings, not enums, so comparisons must use
 * equals.
 */
package com.almezo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单：订单列表（OrderList/Order）中的一条。日期为 yyyy-MM-dd HH:mm:ss 格式的字符串。
 */
public class OrderDetail implements Serializable {
	/**
	 * An explicit value stops deserialization from failing on a computed-id mismatch; fields added
	 * or removed later then just default or are dropped.
	 */
	private static final long serialVersionUID = 1L;
	private String orderGuid;//订单ID
	private String orderNumber;//订单号
	private String paymentType;//支付方式 PAY_ALI、PAY_WX、PAY_YE
	private String paymentDate;//下单时间
	private String contactPerson;//联系人
	private String contactNumber;//联系电话
	private String address;//地址
	private double collectionfee;//取件费
	/**
	 * Kept separately from productTotalFee and reduceMoney. Nothing here computes one from the
	 * others, so each must be set from the reply.
	 */
	private double totalFee;//总金额
	private double productTotalFee;//商品总金额
	private double reduceMoney;//优惠金额
	private String status;//订单状态 MSG_WAIT、MSG_RECEIVED、MSG_PROCESS、MSG_FINISH
	private String payStatus;//支付状态 PAY_WAIT、PAY_FINISH
	private String flag;
	private String startDate;//取件开始时间
	private String endDate;//取件结束时间
	/**
	 * The order serializes only if this holds a Serializable List such as ArrayList; null is also
	 * accepted.
	 */
	private List<Product> listproes;//订单中的产品

	public String getOrderGuid() {
		return orderGuid;
	}

	public void setOrderGuid(String orderGuid) {
		this.orderGuid = orderGuid;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getCollectionfee() {
		return collectionfee;
	}

	public void setCollectionfee(double collectionfee) {
		this.collectionfee = collectionfee;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}

	public double getProductTotalFee() {
		return productTotalFee;
	}

	public void setProductTotalFee(double productTotalFee) {
		this.productTotalFee = productTotalFee;
	}

	public double getReduceMoney() {
		return reduceMoney;
	}

	public void setReduceMoney(double reduceMoney) {
		this.reduceMoney = reduceMoney;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns the held list itself, so changes through it change the order.
	 */
	public List<Product> getListproes() {
		return listproes;
	}

	public void setListproes(List<Product> listproes) {
		this.listproes = listproes;
	}
}
