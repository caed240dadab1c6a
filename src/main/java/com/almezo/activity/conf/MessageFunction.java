/*
 * Flattens the pending-message XML reply into one display string, one message per line.
 */
package com.almezo.activity.conf;

import com.almezo.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * NotifyUser(MobileID) / NotifySales(Account) 的返回，每条待发消息只返回一次：
 * <ROOT><Messages><Message>您的订单 201401010001 已接单</Message>...</Messages></ROOT>
 * 没有消息时返回空字符串。
 */
public class MessageFunction {
	/**
	 * Returns the texts of the Message elements joined by line breaks, or "" when there are none
	 * or the string does not parse.
	 */
	public static String getManager(String xmlString) {
		StringBuilder messages = new StringBuilder();
		Document document = XMLUtil.stringToDocument(xmlString);
		if (document == null) {
			return "";
		}
		Element root = document.getDocumentElement();
		if (root.getNodeName().equals("ROOT")) {
			NodeList nodes = root.getElementsByTagName("Message");
			for (int i = 0; i < nodes.getLength(); i++) {
				// A separator goes only between messages: messages A, B, C give "A\nB\nC" with no
				// trailing break.
				if (messages.length() > 0) {
					messages.append("\n");
				}
				// getTextContent joins all text inside the element, including the text of any
				// nested markup.
				messages.append(nodes.item(i).getTextContent());
			}
		}
		return messages.toString();
	}
}
