/*
 * Stand-in for Sun's early XML tree and parser (com.sun.xml), which no registry serves: only the
 * members this project calls, handing the DOM on to Apache Xerces and the parsing on to the JDK's
 * SAX parser.
 */
package com.sun.xml.tree;

import org.apache.xerces.dom.ElementImpl;

/** A DOM element, created by its XmlDocument. */
public class ElementNode extends ElementImpl {
    public ElementNode(XmlDocument owner, String name) {
        super(owner, name);
    }
}
