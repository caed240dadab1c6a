/*
 * Turns the XML reply of the salesman login into an AdminUser, with null standing for a refused or
 * unreadable reply. XMLUtil builds the DOM from the raw string, and only the first SalesMan
 * element found under ROOT is read.
 */
package com.almezo.activity.conf;

import com.almezo.entity.AdminUser;
import com.almezo.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * BUS_SalesManLogin(Account, Pwd) 的返回：
 * 成功 <ROOT><SalesMan><UserName>张三</UserName><AccountName>sales01</AccountName></SalesMan></ROOT>
 * 拒绝 <ROOT></ROOT>
 */
public class AdminUserFunction {
	/**
	 * Returns null when the string does not parse or holds no SalesMan under ROOT, i.e. the
	 * login was refused.
	 */
	public static AdminUser getManager(String xmlString) {
		Document document = XMLUtil.stringToDocument(xmlString);
		if (document == null) {
			return null;
		}
		Element root = document.getDocumentElement();
		if (!root.getNodeName().equals("ROOT")) {
			return null;
		}
		// getElementsByTagName searches all descendants, so a SalesMan nested at any depth counts.
		// The empty <ROOT></ROOT> reply gives length 0.
		NodeList nodes = root.getElementsByTagName("SalesMan");
		if (nodes.getLength() == 0) {
			return null;
		}
		AdminUser adminUser = new AdminUser();
		NodeList subnodelist = nodes.item(0).getChildNodes();
		for (int i = 0; i < subnodelist.getLength(); i++) {
			Node node = subnodelist.item(i);
			// Text and whitespace nodes between the child elements are skipped. Unknown child
			// elements leave the user's fields untouched.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childNode = (Element) node;
				if (childNode.getNodeName().equals("UserName")) {
					adminUser.setUserName(childNode.getTextContent());
				}
				if (childNode.getNodeName().equals("AccountName")) {
					adminUser.setAccountName(childNode.getTextContent());
				}
			}
		}
		return adminUser;
	}
}
