/*
 * Serializable holder for one product, used both in product lists and inside orders; OrderDetail
 * relies on it staying Serializable. Values read from a reply are strings plus a double price.
 * number, categoryid and lposition are ints that default to 0 and change only through their
 * setters.
 */
package com.almezo.entity;

import java.io.Serializable;

/**
 * 产品：产品列表（PDT_GetProductList）和订单中的产品。number 是洗衣篮中的件数；categoryid 和
 * lposition 在放进洗衣篮时设置，指回 MainActivity.ordermapproes 中该分类的记录位置。
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;//产品ID
	private String productname;//产品名称
	private String subname;//描述
	private double price;//单价
	private int number;//件数
	private String imageurl;//图片地址
	private int categoryid;//所属分类ID
	/**
	 * An index, not an id: it is valid only while that category's list keeps its order.
	 */
	private int lposition;//在该分类预定清单中的位置

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public int getLposition() {
		return lposition;
	}

	public void setLposition(int lposition) {
		this.lposition = lposition;
	}
}
