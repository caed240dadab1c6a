/*
 * Wraps one category's product list; the list is null until setListProduct is called.
 */
package com.almezo.activity.conf;

import com.almezo.entity.Product;

import java.util.List;

/**
 * 一个分类的产品列表，由 ProductListFunction 从 PDT_GetProductList 的返回解析得到。
 */
public class ProductListConfiguration {
	private List<Product> listProduct;

	public List<Product> getListProduct() {
		return listProduct;
	}

	public void setListProduct(List<Product> listProduct) {
		this.listProduct = listProduct;
	}
}
