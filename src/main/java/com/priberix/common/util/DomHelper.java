/*
 * Parses an XML string into a flat map. For every element whose tag equals root, each direct child
 * element's name is mapped to the value of that child's first node. DOCTYPE declarations are
 * refused where the parser supports that, and entity references are not expanded. On any parse
 * failure the error is reported, and whatever was collected so far is returned, possibly an empty
 * map.
 */
package com.priberix.common.util;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomHelper {

    public static Map<String, String> parseXml(String root,String xml){
        Map<String, String> rs = new HashMap<String, String>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Parsers without this feature throw here. The catch lets parsing go on with only
                // the entity setting below.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            // The bytes come from the platform default charset, so that encoding must agree with
            // what the XML declares.
            Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
            NodeList nodes = doc.getElementsByTagName(root);
            // Every matching root element is scanned in document order. A child name that repeats
            // anywhere overwrites the earlier entry, so the last value wins.
            for (int idx = 0; idx < nodes.getLength(); idx++) {
                Element element = (Element) nodes.item(idx);
                NodeList children = element.getChildNodes();
                for (int jdx = 0; jdx < children.getLength(); jdx++) {
                    Node child = children.item(jdx);

                    if (child.getNodeType() == Node.ELEMENT_NODE ){
                        Element elementChild = (Element) child;
                        // An empty element such as <a/> has no first child and is skipped. For
                        // <a>x</a> the first child is the text node, so the entry is a=x. If the
                        // first child is itself an element, its node value is null, and null is
                        // stored.
                        if(((Element) child).getFirstChild() != null){
                            rs.put(elementChild.getNodeName(), elementChild.getFirstChild().getNodeValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return rs;
    }
}
