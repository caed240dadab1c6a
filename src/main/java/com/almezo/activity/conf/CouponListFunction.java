/*
 * Parses the unused-coupon XML reply into a list of Coupon objects and never returns null, so
 * callers can iterate directly. Each Coupon element under ROOT becomes one entry in document
 * order, filled from its ID, Name, Amount, BeginDate and EndDate children. The dates stay as
 * strings.
 */
package com.almezo.activity.conf;

import com.almezo.entity.Coupon;
import com.almezo.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * USR_GetCouponListByMobileID(MobileID) 的返回，只含未使用的优惠券：
 * <ROOT><Coupons><Coupon><ID>7</ID><Name>新用户优惠券</Name><Amount>10</Amount>
 * <BeginDate>2024-01-01</BeginDate><EndDate>2024-12-31</EndDate></Coupon>...</Coupons></ROOT>
 */
public class CouponListFunction {
	/**
	 * Returns an empty list when the string does not parse, the root is not ROOT or an Amount is
	 * not a number.
	 */
	public static List<Coupon> getManager(String xmlString) {
		// Created before parsing so the unparsable-reply path can return it empty.
		List<Coupon> listCoupons = new ArrayList<Coupon>();
		Document document = XMLUtil.stringToDocument(xmlString);
		if (document == null) {
			return listCoupons;
		}
		Element root = document.getDocumentElement();
		if (root.getNodeName().equals("ROOT")) {
			NodeList nodes = root.getElementsByTagName("Coupon");
			for (int i = 0; i < nodes.getLength(); i++) {
				NodeList subnodelist = nodes.item(i).getChildNodes();
				Coupon coupon = new Coupon();
				for (int j = 0; j < subnodelist.getLength(); j++) {
					Node node = subnodelist.item(j);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element childNode = (Element) node;
					String text = childNode.getTextContent();
					if (childNode.getNodeName().equals("ID")) {
						coupon.setCouponid(text);
					}
					if (childNode.getNodeName().equals("Name")) {
						coupon.setName(text);
					}
					if (childNode.getNodeName().equals("Amount")) {
						try {
							// "10" becomes 10.0. An empty or non-numeric Amount makes the whole
							// result empty, dropping coupons already read.
							coupon.setAmount(Double.parseDouble(text));
						} catch (NumberFormatException e) {
							return new ArrayList<Coupon>();
						}
					}
					if (childNode.getNodeName().equals("BeginDate")) {
						coupon.setBeginDate(text);
					}
					if (childNode.getNodeName().equals("EndDate")) {
						coupon.setEndDate(text);
					}
				}
				// A coupon with no Amount child keeps amount 0.0 and is still added.
				listCoupons.add(coupon);
			}
		}
		return listCoupons;
	}
}
