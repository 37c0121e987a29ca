/*
 * Builds reply elements as XMLNode trees and puts an XML declaration in front of serialized text.
 */
package com.elberen.cooeeasus;

/**
 * Builds the XML answers of HG100WebServer.
 */
public class XMLHelp {
	private static final String XML_HEADER = "<?xml version='1.0' encoding='UTF-8'?>";

	/**
	 * &lt;command&gt;&lt;resultcode&gt;result&lt;/resultcode&gt;&lt;/command&gt;
	 */
	public XMLNode CreateResultNode(String strCommand, int iResult) {
		// CreateResultNode("login", 0) serializes to <login><resultcode>0</resultcode></login>;
		// the null value adds no text.
		XMLNode root = new XMLNode(strCommand, null);
		root.AddChild(new XMLNode("resultcode", String.valueOf(iResult)));
		return root;
	}

	/**
	 * No newline goes between the declaration and the element.
	 */
	public String AddXMLTag(String strXML) {
		return XML_HEADER + strXML;
	}
}
