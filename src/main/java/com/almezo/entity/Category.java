/*
 * Plain holder for one product category. categoryid is an int, so a category read without an ID
 * has 0.
 */
package com.almezo.entity;

/**
 * 产品分类：PDT_GetProductCategory 返回的一条。categoryid 即 MainActivity.categoryid1 和顶部分类栏的标签。
 */
public class Category {
	private int categoryid;//分类ID
	private String categoryname;//分类名称

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
}
