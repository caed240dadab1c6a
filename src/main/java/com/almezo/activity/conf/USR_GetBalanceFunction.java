package com.almezo.activity.conf;

import com.almezo.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class USR_GetBalanceFunction {
	private static Document document = null;
	private static Element root = null;
	/**
	 * Returns null when the string does not parse. Expects ROOT whose first child is Balance, with
	 * no whitespace text before it. Another root, another first element or none gives 0.0.
	 */
	public static Double getManager(String xmlString) {
		Double balance=0.0;
		Document document = XMLUtil.stringToDocument(xmlString);
		if(document == null){
			return null;
		}
		Element root = document.getDocumentElement();
		Element firstChild = null;
		
		if(root.getNodeName().equals("ROOT")){
			firstChild = (Element) root.getChildNodes().item(0);
		}
		if(firstChild != null && firstChild.getNodeName().equals("Balance")){
			balance=Double.parseDouble(firstChild.getTextContent());
		}
		return balance;
	}
	
}
