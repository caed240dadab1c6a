/*
 * Plain holder for one delivery address. Every field, including the id, is a string and starts
 * null until set.
 */
package com.almezo.entity;

/**
 * 收货地址：地址列表（USR_AddressList 的 Addresses）中的一条。
 */
public class AddressManage {
	private String id;//地址ID
	private String contactPerson;//联系人
	private String contactNumber;//联系电话
	private String contactAddress;//地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}
}
