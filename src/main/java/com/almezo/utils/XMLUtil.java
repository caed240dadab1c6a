/*
 * Turns a reply string into a DOM Document with a new default DocumentBuilder on each call. The
 * text is read as characters through a StringReader.
 */
package com.almezo.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtil {
	/**
	 * 把服务器返回的 XML 字符串解析为 Document。字符串为 null 或不是合法的 XML 时返回 null。
	 * 空白文本节点会保留，所以读取 item(0) 的解析器要求返回紧凑的 XML。
	 */
	public static Document stringToDocument(String xmlString) {
		if (xmlString == null) {
			return null;
		}
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xmlString)));
		} catch (Exception e) {
			return null;
		}
	}
}
