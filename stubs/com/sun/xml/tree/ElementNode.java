/*
 * Stand-in for Sun's early XML tree and parser (com.sun.xml), which no registry serves: only the
 * members this project calls, handing the DOM on to Apache Xerces and the parsing on to the JDK's
 * SAX parser.
 */
package com.sun.xml.tree;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Node;

/** A DOM element, created by its XmlDocument. */
public class ElementNode extends ElementImpl {
    public ElementNode(XmlDocument owner, String name) {
        super(owner, name);
    }

    /** A node of another document is re-owned to this element's document before it is inserted. */
    public Node insertBefore(Node newChild, Node refChild) {
        if (newChild.getOwnerDocument() != getOwnerDocument()) {
            ((XmlDocument) getOwnerDocument()).changeNodeOwner(newChild);
        }
        return super.insertBefore(newChild, refChild);
    }
}
