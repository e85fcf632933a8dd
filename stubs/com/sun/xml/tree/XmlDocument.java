/*
 * Stand-in for Sun's early XML tree and parser (com.sun.xml), which no registry serves: only the
 * members this project calls, handing the DOM on to Apache Xerces and the parsing on to the JDK's
 * SAX parser.
 */
package com.sun.xml.tree;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A DOM document whose elements are ElementNode. */
public class XmlDocument extends DocumentImpl {
    public XmlDocument() {
        super();
    }

    public Element createElement(String tagName) {
        return new ElementNode(this, tagName);
    }

    /** Moves a node and its subtree from another document to this one. */
    public void changeNodeOwner(Node node) {
        adoptNode(node);
    }
}
