/*
 * Parses one XML file into a DOM Document held by the instance and offers helpers for walking it.
 * parse must run before getDocumentElement, since the document field stays null until then.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file into a DOM (external entities and DTDs are not loaded).
 */
public class XmlFileParser {
    private final String filePath;
    private Document document;

    public XmlFileParser(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Any I/O or parse error propagates to the caller, and the document is left as it was before
     * the call.
     */
    public void parse() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        document = builder.parse(new File(filePath));
    }

    /**
     * The root element; parse must have been called.
     */
    protected Element getDocumentElement() {
        return document.getDocumentElement();
    }

    /**
     * Keeps only element nodes, in their order, and drops text, comment and other nodes; e.g. a
     * NodeList of whitespace text, a Host element and a comment gives a one-element list.
     */
    protected static List<Element> toElementList(NodeList nodes) {
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
