/*
 * Stand-in for Sun's early XML tree and parser (com.sun.xml), which no registry serves: only the
 * members this project calls, handing the DOM on to Apache Xerces and the parsing on to the JDK's
 * SAX parser.
 */
package com.sun.xml.tree;

import com.sun.xml.parser.Parser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an XmlDocument from what its parser reads. Names are kept as written, prefixes and xmlns
 * attributes included, and adjacent character data becomes one text node.
 */
public class XmlDocumentBuilder extends DefaultHandler {
    private XmlDocument document;
    private Node current;

    public void setParser(Parser parser) {
        parser.setContentHandler(this);
    }

    public XmlDocument getDocument() {
        return document;
    }

    public void startDocument() {
        document = new XmlDocument();
        current = document;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        Element element = document.createElement(qName);
        for (int i = 0; i < attributes.getLength(); i++) {
            element.setAttribute(attributes.getQName(i), attributes.getValue(i));
        }
        current.appendChild(element);
        current = element;
    }

    public void endElement(String uri, String localName, String qName) {
        current = current.getParentNode();
    }

    public void characters(char[] ch, int start, int length) {
        Node last = current.getLastChild();
        if (last instanceof Text) {
            ((Text) last).appendData(new String(ch, start, length));
        } else {
            current.appendChild(document.createTextNode(new String(ch, start, length)));
        }
    }
}
