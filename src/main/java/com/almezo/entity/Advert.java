/*
 * Plain holder for one advert. Both fields are strings and stay null when the reply omits them.
 */
package com.almezo.entity;

/******************************************  
*类 名 称：Advert
*描    述：广告实体，BUS_GetAdvertList 返回的一条广告（编号和图片地址）
********************************************/ 
public class Advert {
	private String id;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
