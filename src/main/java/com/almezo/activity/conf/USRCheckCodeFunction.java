/*
 * Turns an XML reply into one USRCheckCode holding a mobile number, a verification code and a
 * unique code. getManager parses the string and moves from a Table root to its first child. If
 * that child is a Rows element, it copies the text of the known child elements into a new object.
 * Any other shape gives null.
 */
package com.almezo.activity.conf;

import com.almezo.entity.USRCheckCode;
import com.almezo.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class USRCheckCodeFunction {
	private static Document document = null;
	private static Element root = null;
	
	public static USRCheckCode getManager(String xmlString) {
		USRCheckCode uSRCheckCode = null;
		Document document = XMLUtil.stringToDocument(xmlString);
		if(document == null){
			return uSRCheckCode;
		}
		Element root = document.getDocumentElement();
		Element firstChild = null;
				
		if(root.getNodeName().equals("Table")){
			// item(0) is cast straight to Element, so Rows must be the very first node, with no
			// whitespace text before it. An empty Table gives a null child, and the method returns
			// null.
			firstChild = (Element) root.getChildNodes().item(0);
		}
		if (firstChild != null && firstChild.getNodeType() == Node.ELEMENT_NODE) {
			Element childNode = firstChild;
			if (childNode.getNodeName().equals("Rows")) {
				uSRCheckCode = new USRCheckCode();
				NodeList subnodelist = childNode.getChildNodes();
				int subsize = subnodelist.getLength();
				for (int i = 0; i < subsize; i++) {
					Node node = subnodelist.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element subchildNode = (Element) node;						
						if (subchildNode.getNodeName().equals("Mobile")) {
							uSRCheckCode.setMobile(subchildNode.getTextContent());
						} else if (subchildNode.getNodeName().equals(
								"VerifyCode")) {
							uSRCheckCode.setVerifyCode(subchildNode
									.getTextContent());
						} else if (subchildNode.getNodeName().equals(
								"UniqueCode")) {
							uSRCheckCode.setUniqueCode(subchildNode
									.getTextContent());
						}
					}
				}
			}
		}
		return uSRCheckCode;
	}		
}
