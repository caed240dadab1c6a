/*
 * Parses an XML reply into an OrderdetailConfiguration that carries an account balance and a list
 * of AddressManage entries. getManager reads the Balance attribute of a ROOT element and passes
 * each element child to parseAddressManage. That method builds the entry in the static
 * addressManage field, and getManager then appends it. Each call replaces the static list and
 * configuration, so calls must not overlap.
 */
package com.almezo.activity.conf;

import com.almezo.entity.AddressManage;
import com.almezo.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class USR_AddressListFunction {
	private static List<AddressManage> listAddressManages;
	private static Document document = null;
	private static Element root = null;
	private static OrderdetailConfiguration orderdetailConfiguration=null;
	private static AddressManage addressManage = null;
	public static OrderdetailConfiguration getManager(String xmlString) {
		Document document = XMLUtil.stringToDocument(xmlString);
		if(document == null){
			return null;
		}
		Element root = document.getDocumentElement();
		orderdetailConfiguration=new OrderdetailConfiguration();
		listAddressManages = new ArrayList<AddressManage>();
		if (root.getNodeName().equals("ROOT")) {
			String stryue = root.getAttribute("Balance");
			// getAttribute returns an empty string when Balance is missing, and parseDouble then
			// throws NumberFormatException. A root other than ROOT leaves the balance unset and
			// the list empty.
			orderdetailConfiguration.setYue(Double.parseDouble("" + stryue));
			NodeList nodes = root.getChildNodes();
			int size = nodes.getLength();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Node _node = nodes.item(i);
					if (_node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) _node;
						parseAddressManage(childNode);
						listAddressManages.add(addressManage);
					}
				}
			}
		}		
		orderdetailConfiguration.setlAddressManages(listAddressManages);
		return orderdetailConfiguration;
		
	}
	private static void parseAddressManage(Element element){
		if (element.getNodeName().equals("Addresses")) {
			NodeList nodelist = element.getChildNodes();
			// A fresh entry is made for each Addresses element. Child elements with other names
			// are ignored, and a repeated name overwrites the earlier value.
			addressManage = new AddressManage();
			int size = nodelist.getLength();
			for (int i = 0; i < size; i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childNode = (Element) node;
				if(childNode.getNodeName().equals("ID")){
					addressManage.setId(childNode.getTextContent());
				}
				if(childNode.getNodeName().equals("ContactPerson")){
					addressManage.setContactPerson(childNode.getTextContent());
				}
				if(childNode.getNodeName().equals("ContactNumber")){
					addressManage.setContactNumber(childNode.getTextContent());
				}
				if(childNode.getNodeName().equals("Address")){
					addressManage.setContactAddress(childNode.getTextContent());
				}			
				
			
			
				}
			
			}
			
		}
	}
}
