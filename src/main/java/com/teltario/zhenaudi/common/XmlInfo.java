package com.teltario.zhenaudi.common;

import java.util.ArrayList;

/**
 * One XML element as built by XmlParserDict: its tag name, its text and its child elements.
 */
public class XmlInfo {
    public String Key;
    public String Value;
    public ArrayList<XmlInfo> Children = new ArrayList<XmlInfo>();

    public XmlInfo(String key, String value) {
        Key = key;
        Value = value;
    }

    /**
     * The first element below this one, at any depth and in document order, whose tag is the key;
     * null when there is none.
     */
    public XmlInfo getNodeWithKey(String key) {
        for (XmlInfo child : Children) {
            if (child.Key.equals(key))
                return child;
            XmlInfo found = child.getNodeWithKey(key);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The text of getNodeWithKey(key), or null when there is no such element.
     */
    public String getNodeValueWithKey(String key) {
        XmlInfo node = getNodeWithKey(key);
        return (node != null) ? node.Value : null;
    }
}
