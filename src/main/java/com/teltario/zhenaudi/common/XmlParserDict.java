package com.teltario.zhenaudi.common;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads an XML text into a tree of XmlInfo.
 */
public class XmlParserDict {

    /**
     * Returns a nameless node whose child is the document's root element, so getNodeWithKey also
     * finds the root. An element's Value is its trimmed text ("" when it has none). Returns null
     * for null or malformed XML.
     */
    public static XmlInfo Parser(String xml) {
        if (xml == null)
            return null;
        XmlInfo document = new XmlInfo("", "");
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            ArrayList<XmlInfo> path = new ArrayList<XmlInfo>();
            path.add(document);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    XmlInfo node = new XmlInfo(parser.getName(), "");
                    path.get(path.size() - 1).Children.add(node);
                    path.add(node);
                } else if (event == XmlPullParser.TEXT) {
                    path.get(path.size() - 1).Value += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    XmlInfo node = path.remove(path.size() - 1);
                    node.Value = node.Value.trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }
        return document.Children.isEmpty() ? null : document;
    }
}
