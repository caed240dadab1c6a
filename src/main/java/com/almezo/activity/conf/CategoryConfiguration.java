/*
 * Holds the product category list and builds it from the category XML reply. getManager parses the
 * string with XMLUtil and walks every Category element under ROOT. It fills one Category per
 * element from its ID and Name children and stores the list in a new instance. One bad ID discards
 * the whole result, not just that entry.
 */
package com.almezo.activity.conf;

import com.almezo.entity.Category;
import com.almezo.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 产品分类列表，FirstPageActivity 交给 MainActivity.launch。getManager 解析 PDT_GetProductCategory 的返回：
 * <ROOT><Categories><Category><ID>1</ID><Name>日常衣物</Name></Category>...</Categories></ROOT>
 */
public class CategoryConfiguration {
	/**
	 * Null until setListCategory is called; getManager always sets it, possibly to an empty list.
	 */
	private List<Category> listCategory;

	public List<Category> getListCategory() {
		return listCategory;
	}

	public void setListCategory(List<Category> listCategory) {
		this.listCategory = listCategory;
	}

	/**
	 * Returns null when the string does not parse or an ID is not an integer. Another root name
	 * gives an empty list.
	 */
	public static CategoryConfiguration getManager(String xmlString) {
		Document document = XMLUtil.stringToDocument(xmlString);
		if (document == null) {
			return null;
		}
		Element root = document.getDocumentElement();
		CategoryConfiguration categoryConfiguration = new CategoryConfiguration();
		List<Category> listCategory = new ArrayList<Category>();
		if (root.getNodeName().equals("ROOT")) {
			// Matches Category elements at any depth below ROOT, so the Categories wrapper is not
			// required.
			NodeList nodes = root.getElementsByTagName("Category");
			for (int i = 0; i < nodes.getLength(); i++) {
				NodeList subnodelist = nodes.item(i).getChildNodes();
				Category category = new Category();
				for (int j = 0; j < subnodelist.getLength(); j++) {
					Node node = subnodelist.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) node;
						if (childNode.getNodeName().equals("ID")) {
							try {
								// trim() lets an ID such as " 1 " parse as 1. A Category with no
								// ID child keeps categoryid at 0.
								category.setCategoryid(Integer.parseInt(childNode.getTextContent().trim()));
							} catch (NumberFormatException e) {
								return null;
							}
						}
						if (childNode.getNodeName().equals("Name")) {
							category.setCategoryname(childNode.getTextContent());
						}
					}
				}
				listCategory.add(category);
			}
		}
		categoryConfiguration.setListCategory(listCategory);
		return categoryConfiguration;
	}
}
