/*
 * Builds the advert list from the advert XML reply. getManager parses the string and checks the
 * root, then hands each Advert element to parseAdvert, which reads its ID and ImageUrl children
 * into an Advert. Both values stay strings.
 */
package com.almezo.activity.conf;

import com.almezo.entity.Advert;
import com.almezo.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析 BUS_GetAdvertList 的返回，形如
 * <ROOT><Adverts><Advert><ID>1</ID><ImageUrl>http://127.0.0.1:8089/img/ad1.png</ImageUrl></Advert></Adverts></ROOT>
 */
public class GetAdvertListFunction {
	/**
	 * Returns null when the string does not parse. Another root name gives an empty list; every
	 * Advert element under ROOT becomes an entry.
	 */
	public static List<Advert> getManager(String xmlString) {
		Document document = XMLUtil.stringToDocument(xmlString);
		if (document == null) {
			return null;
		}
		Element root = document.getDocumentElement();
		List<Advert> listAdverts = new ArrayList<Advert>();
		if (root.getNodeName().equals("ROOT")) {
			// Matches at any depth; the cast holds because getElementsByTagName returns only
			// elements.
			NodeList nodes = root.getElementsByTagName("Advert");
			for (int i = 0; i < nodes.getLength(); i++) {
				listAdverts.add(parseAdvert((Element) nodes.item(i)));
			}
		}
		return listAdverts;
	}

	/**
	 * Unknown children and text nodes are ignored, and a missing child leaves that field null.
	 */
	private static Advert parseAdvert(Element element) {
		Advert advert = new Advert();
		NodeList nodelist = element.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childNode = (Element) node;
				if (childNode.getNodeName().equals("ID")) {
					advert.setId(childNode.getTextContent());
				}
				if (childNode.getNodeName().equals("ImageUrl")) {
					advert.setImageUrl(childNode.getTextContent());
				}
			}
		}
		return advert;
	}
}
