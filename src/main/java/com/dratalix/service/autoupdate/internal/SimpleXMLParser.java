/*
 * Builds a Version from an XML response whose root element is Table and whose first child node is
 * a Rows element holding Name, Code, Feature and TargetURL elements. It returns null when the text
 * does not parse, when the root is not Table, or when that first child is not an element. Fields
 * that are missing or empty keep their defaults: code 0 and empty strings.
 */
package com.dratalix.service.autoupdate.internal;

import com.almezo.utils.XMLUtil;
import com.dratalix.service.autoupdate.ResponseParser;
import com.dratalix.service.autoupdate.Version;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 一个DOM解析示范
 */
public class SimpleXMLParser implements ResponseParser {

	@Override
	public Version parser(String text) {

		Document doc = XMLUtil.stringToDocument(text);
		
        if(doc == null){
        	return null;
        }
		// 取得根節點
        Element Root = doc.getDocumentElement();
        Node firstChild = null;
        // Only item(0) is checked, so whitespace text before Rows makes the first child a text
        // node, and the whole parse then returns null.
        if (Root.getNodeName().equals("Table")) {
            // 取得下階節點
            NodeList nodeList = Root.getChildNodes();
            // 取第一個下階節點
            firstChild = nodeList.item(0);
        }
        
        float code = 0;
		String name = "";
		String feature = "";
		String targetUrl = "";
        
        if (firstChild != null &&firstChild.getNodeType() == Node.ELEMENT_NODE) {
            Element childNode = (Element) firstChild;// 取得節點
            // A first child element with any other name still yields a Version, built entirely
            // from the defaults.
            if (childNode.getNodeName().equals("Rows")) {
                // 取得下階節點
                NodeList subnodelist = childNode.getChildNodes();
                int subsize = subnodelist.getLength();
                for (int i = 0; i < subsize; i++) {
                    Node subnode = subnodelist.item(i);
                    // 是元素的節點
                    if (subnode.getNodeType() == Node.ELEMENT_NODE) {
                        Element subchildNode = (Element) subnode;// 取得節點
                        if (subchildNode.getNodeName().equals("Name")
                                && !subchildNode.getTextContent().equals("")) {
                        	name = subchildNode.getTextContent();
                        }
                        if (subchildNode.getNodeName().equals("Code")
                                && !subchildNode.getTextContent().equals("")) {
                        	// The text is trimmed and parsed as a float, so " 2.1 " gives 2.1,
                        	// while a whitespace-only value trims to "" and leaves code at 0.
                        	// Non-numeric text makes parseFloat throw NumberFormatException out of
                        	// parser.
                        	String codeString = subchildNode.getTextContent().trim();
                    		if(codeString != null && codeString.length() > 0){
                    			code =Float.parseFloat(codeString);
                    		}
                        }
                        if (subchildNode.getNodeName().equals("Feature")
                                && !subchildNode.getTextContent().equals("")) {
                        	feature = subchildNode.getTextContent();
                        }
                        if (subchildNode.getNodeName().equals("TargetURL")
                                && !subchildNode.getTextContent().equals("")) {
                        	targetUrl = subchildNode.getTextContent();
                        }
                    }
                }
            }
        }else{
        	return null;
        }
		return new Version( code , name , feature , targetUrl );
	}

}
