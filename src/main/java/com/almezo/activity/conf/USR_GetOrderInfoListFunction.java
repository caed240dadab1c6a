/*
 * Converts an XML order-list reply into a list of OrderDetail objects, each with an optional list
 * of Product lines. getManager takes the root's first child, OrderList, and passes each element
 * child to parseorderDetail, which fills the static orderDetail. For a Products child,
 * parseorderDetail resets the static listproes and calls parse for each element, which builds
 * product and appends it to listproes. These methods share results only through static fields, so
 * they must run in this nested order, and each call replaces the previous results.
 */
package com.almezo.activity.conf;

import com.almezo.entity.OrderDetail;
import com.almezo.entity.Product;
import com.almezo.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class USR_GetOrderInfoListFunction {
	private static List<Product> listproes;
	private static Document document = null;
	private static Element root = null;
	/**
	 * Reassigned at the start of each getManager call, so a list returned to a caller earlier is
	 * not changed by later calls.
	 */
	private static List<OrderDetail> listOrderDetail = new ArrayList<OrderDetail>();
	private static Product product;
	private static OrderDetail orderDetail = null;

	public static List<OrderDetail> getManager(String xmlString) {
		listOrderDetail = new ArrayList<OrderDetail>();
		Document document = XMLUtil.stringToDocument(xmlString);
		if(document == null){
			// An unparsable string gives an empty list rather than null.
			return listOrderDetail;
		}
		Element root = document.getDocumentElement();
		// The root's name is not checked. OrderList must be the root's very first node, because a
		// leading whitespace text node makes the cast throw ClassCastException.
		Element orderListNode = (Element) root.getChildNodes().item(0);
		if (orderListNode != null && orderListNode.getNodeName().equals("OrderList")) {
			// 得到所有的订单节点
			NodeList nodes = orderListNode.getChildNodes();
			int size = nodes.getLength();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Node _node = nodes.item(i);
					if (_node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) _node;
						parseorderDetail(childNode);
						listOrderDetail.add(orderDetail);
					}
				}
			}
		}
		return listOrderDetail;
	}

	// 解析订单信息
	private static void parseorderDetail(Element element) {
		if (element.getNodeName().equals("Order")) {
			NodeList nodelist = element.getChildNodes();
			orderDetail = new OrderDetail();
			int size = nodelist.getLength();
			for (int i = 0; i < size; i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childNode = (Element) node;
					
					if (childNode.getNodeName().equals("OrderGuid")) {
						orderDetail.setOrderGuid(childNode.getTextContent());
					}
					if (childNode.getNodeName().equals("PaymentType")) {
						orderDetail.setPaymentType(childNode.getTextContent());
					}
					if (childNode.getNodeName().equals("PaymentDate")) {
						orderDetail.setPaymentDate(childNode.getTextContent());
					}
					if (childNode.getNodeName().equals("ContactPerson")) {
						orderDetail.setContactPerson(childNode
								.getTextContent());
					}
					if (childNode.getNodeName().equals("ContactNumber")) {
						orderDetail
								.setContactNumber(childNode.getTextContent());
					}
					if (childNode.getNodeName().equals("Address")) {
						orderDetail.setAddress(childNode.getTextContent());
					}
					if (childNode.getNodeName().equals("Collectionfee")) {
						// Collectionfee and TotalFee are parsed without a guard, so non-numeric
						// text throws NumberFormatException out of getManager. ProductTotalFee and
						// ReduceMoney below are guarded instead.
						orderDetail.setCollectionfee(Double
								.parseDouble(childNode.getTextContent()));
					}
					if (childNode.getNodeName().equals("OrderNumber")) {
						orderDetail
								.setOrderNumber(childNode.getTextContent());
					}
					if (childNode.getNodeName().equals("TotalFee")) {
						orderDetail.setTotalFee(Double
								.parseDouble(childNode.getTextContent()));
					}
					if (childNode.getNodeName().equals("Status")) {
						orderDetail.setStatus(childNode
								.getTextContent());
					}

					if(childNode.getNodeName().equals("PayStatus")) {						
						orderDetail.setPayStatus(childNode.getTextContent());
					}
					if(childNode.getNodeName().equals("ProductTotalFee")) {
						// An unparsable amount is skipped, and the field keeps whatever value
						// OrderDetail holds by default.
						try {
							orderDetail.setProductTotalFee(Double.parseDouble(childNode.getTextContent()));
						} catch (Exception e) {
							// 金额无法解析时忽略
						}					 
					}
					if(childNode.getNodeName().equals("Flag")) {
						
						orderDetail.setFlag(childNode.getTextContent());
					}
					if(childNode.getNodeName().equals("ReduceMoney")) {
						try {
							orderDetail.setReduceMoney(Double.parseDouble(childNode.getTextContent()));
						} catch (Exception e) {
							// 金额无法解析时忽略
						}					 
					}
					if(childNode.getNodeName().equals("StartDate")) {
						orderDetail.setStartDate(childNode.getTextContent());
					}
					if(childNode.getNodeName().equals("EndDate")) {
						orderDetail.setEndDate(childNode.getTextContent());
					}
					if (childNode.getNodeName().equals("Products")) {
						NodeList pronodes = childNode.getChildNodes();
						if (pronodes != null
								&& pronodes.getLength() > 0) {
							// A new product list is made only when Products has child nodes. An
							// empty Products element leaves the order's list unset.
							listproes = new ArrayList<Product>();
							int size2 = pronodes.getLength();
							for (int j = 0; j < size2; j++) {
								Node _node = pronodes.item(j);
								if (_node.getNodeType() == Node.ELEMENT_NODE) {
									Element productNode = (Element) _node;
									parse(productNode);
								}
							}
							orderDetail.setListproes(listproes);
						}
					}
				
					
				}

			}
		}

	}

	// 解析订单内容信息
	private static void parse(Element element) {
		// A Product is created before the name check, but only a Product element is appended.
		// listproes must already have been created by parseorderDetail.
		product = new Product();
		if (element.getNodeName().equals("Product")) {
			NodeList nodelist = element.getChildNodes();
			int size = nodelist.getLength();
			for (int i = 0; i < size; i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childNode = (Element) node;
					if (childNode.getNodeName().equals("ImageUrl")) {
						// Empty text leaves the field untouched, which for Price and Amount also
						// keeps an empty string away from the number parsers. Other non-numeric
						// text still throws NumberFormatException.
						if(!childNode.getTextContent().equals("")){
							product.setImageurl(childNode.getTextContent());
						}
					}
					if (childNode.getNodeName().equals("SubName")) {
						if(!childNode.getTextContent().equals("")){
							product.setSubname(childNode.getTextContent());
						}
					}
					if (childNode.getNodeName().equals("ProductName")) {
						if(!childNode.getTextContent().equals("")){
							product.setProductname(childNode.getTextContent());
						}		
					}
					if (childNode.getNodeName().equals("Price")) {
						if(!childNode.getTextContent().equals("")){
							product.setPrice(Double.parseDouble(childNode
									.getTextContent()));
						}					 
					}
					if (childNode.getNodeName().equals("Amount")) {
						if(!childNode.getTextContent().equals("")){
							product.setNumber(Integer.parseInt(childNode
									.getTextContent()));
						}					
					}
				}
			}
			// For example, an Order with two Product children gives a listproes of two items,
			// which setListproes in parseorderDetail then attaches to the order.
			listproes.add(product);
		}

	}
}
