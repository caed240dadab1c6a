/*
 * Parses one category's product-list reply into a ProductListConfiguration. getManager walks every
 * Product element under ROOT in document order and copies its ID, ProductName, SubName, Price and
 * ImageUrl children into a new Product. number, categoryid and lposition are not read from the
 * reply and stay 0 here.
 */
package com.almezo.activity.conf;

import com.almezo.entity.Product;
import com.almezo.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * PDT_GetProductList(CategoryID) 的返回：
 * <ROOT><Products><Product><ID>101</ID><ProductName>衬衫</ProductName><SubName>干洗</SubName>
 * <Price>15.0</Price><ImageUrl>http://127.0.0.1:8089/img/shirt.png</ImageUrl></Product>...</Products></ROOT>
 */
public class ProductListFunction {
	/**
	 * Returns null when the string does not parse or a Price is not a number. Another root name
	 * gives an empty list. Empty elements leave their fields unset.
	 */
	public static ProductListConfiguration getManager(String xmlString) {
		Document document = XMLUtil.stringToDocument(xmlString);
		if (document == null) {
			return null;
		}
		Element root = document.getDocumentElement();
		ProductListConfiguration productListConfiguration = new ProductListConfiguration();
		List<Product> listProduct = new ArrayList<Product>();
		if (root.getNodeName().equals("ROOT")) {
			// Any Product descendant matches, so the Products wrapper is optional.
			NodeList nodes = root.getElementsByTagName("Product");
			for (int i = 0; i < nodes.getLength(); i++) {
				NodeList subnodelist = nodes.item(i).getChildNodes();
				Product product = new Product();
				for (int j = 0; j < subnodelist.getLength(); j++) {
					Node node = subnodelist.item(j);
					// Skipping empty elements means <Price></Price> leaves price at 0.0 instead of
					// failing the parse, and an empty ImageUrl stays null rather than "".
					if (node.getNodeType() != Node.ELEMENT_NODE
							|| node.getTextContent().equals("")) {
						continue;
					}
					Element childNode = (Element) node;
					String text = childNode.getTextContent();
					if (childNode.getNodeName().equals("ID")) {
						product.setId(text);
					}
					if (childNode.getNodeName().equals("ProductName")) {
						product.setProductname(text);
					}
					if (childNode.getNodeName().equals("SubName")) {
						product.setSubname(text);
					}
					if (childNode.getNodeName().equals("ImageUrl")) {
						product.setImageurl(text);
					}
					if (childNode.getNodeName().equals("Price")) {
						try {
							product.setPrice(Double.parseDouble(text));
						} catch (NumberFormatException e) {
							// One unreadable Price discards every product, so the caller sees the
							// same null as for an unparsable reply.
							return null;
						}
					}
				}
				listProduct.add(product);
			}
		}
		productListConfiguration.setListProduct(listProduct);
		return productListConfiguration;
	}
}
