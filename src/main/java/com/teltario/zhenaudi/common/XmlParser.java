package com.teltario.zhenaudi.common;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the gateway's XML. Element names match without regard to case, a path starts at the
 * document element (for example "devicegetinfo", "resultcode"), and values are trimmed text.
 */
public class XmlParser {

	/**
	 * Parses xml, or gives null when it is null or not well-formed. The result is the Document and
	 * at the same time the NodeList of its top-level nodes, so callers keep it as either.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T init(String xml) {
		final Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
		return (T) Proxy.newProxyInstance(XmlParser.class.getClassLoader(), new Class<?>[] { Document.class, NodeList.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							return method.invoke(method.getDeclaringClass() == NodeList.class ? doc.getChildNodes() : doc, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	/** The first child element of parent (a Node) or the first element in parent (a NodeList) named name, or null. */
	public static Node getNode(String name, Object parent) {
		return getNode(parent instanceof Node ? ((Node) parent).getChildNodes() : (NodeList) parent, name);
	}

	/** Follows path from the elements in nodes down through child elements; null when a step is missing. */
	public static Node getNode(NodeList nodes, String... path) {
		Node node = null;
		for (String name : path) {
			if (nodes == null)
				return null;
			node = null;
			for (int i = 0; i < nodes.getLength() && node == null; i++) {
				if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equalsIgnoreCase(name))
					node = nodes.item(i);
			}
			nodes = node == null ? null : node.getChildNodes();
		}
		return node;
	}

	/** The child elements of parent named name, in document order; empty when parent is null. */
	public static ArrayList<Node> getNodeList(Node parent, String name) {
		ArrayList<Node> list = new ArrayList<Node>();
		for (Node node : getElements(parent)) {
			if (node.getNodeName().equalsIgnoreCase(name))
				list.add(node);
		}
		return list;
	}

	/** The child elements of the element at path; empty when it is missing. */
	public static NodeList getNodeList(NodeList nodes, String... path) {
		final ArrayList<Node> list = getElements(getNode(nodes, path));
		return new NodeList() {
			@Override
			public Node item(int index) {
				return index >= 0 && index < list.size() ? list.get(index) : null;
			}

			@Override
			public int getLength() {
				return list.size();
			}
		};
	}

	/** The trimmed text of node, or null for no node. */
	public static String getNodeValue(Node node) {
		return node == null ? null : node.getTextContent().trim();
	}

	/** The text of the child element of node named name, or null. */
	public static String getNodeValue(String name, Node node) {
		return getNodeValue(getNode(name, node));
	}

	/** The text of the element at path, or null. */
	public static String getNodeValues(NodeList nodes, String... path) {
		return getNodeValue(getNode(nodes, path));
	}

	/** getNodeValue as a number, or -1 when it is missing or not a number. */
	public static int getNodeValueInt(String name, Node node) {
		return toInt(getNodeValue(name, node));
	}

	/** getNodeValues as a number, or -1 when it is missing or not a number. */
	public static int getNodeValuesInt(NodeList nodes, String... path) {
		return toInt(getNodeValues(nodes, path));
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static ArrayList<Node> getElements(Node parent) {
		ArrayList<Node> list = new ArrayList<Node>();
		NodeList children = parent == null ? null : parent.getChildNodes();
		for (int i = 0; children != null && i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add(children.item(i));
		}
		return list;
	}
}
