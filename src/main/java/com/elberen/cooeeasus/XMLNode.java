/*
 * Holds an element's name, optional text and ordered children, and serializes them recursively
 * into one string.
 */
package com.elberen.cooeeasus;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One XML element with a text value or child elements.
 */
public class XMLNode {
	private String m_strName;
	private String m_strValue;
	private ArrayList<XMLNode> m_listChild = new ArrayList<XMLNode>();

	public XMLNode(String strName, String strValue) {
		m_strName = strName;
		m_strValue = strValue;
	}

	public void AddChild(XMLNode node) {
		m_listChild.add(node);
	}

	/**
	 * Only the text is HTML-escaped and names are written raw. Text comes before the children, and
	 * a null value with no children gives an empty pair such as <a></a>.
	 */
	public String GetXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(m_strName).append(">");
		if (m_strValue != null)
			sb.append(TextUtils.htmlEncode(m_strValue));
		for (XMLNode child : m_listChild)
			sb.append(child.GetXMLString());
		sb.append("</").append(m_strName).append(">");
		return sb.toString();
	}
}
