/*
 * Stand-in for Sun's early XML tree and parser (com.sun.xml), which no registry serves: only the
 * members this project calls, handing the DOM on to Apache Xerces and the parsing on to the JDK's
 * SAX parser.
 */
package com.sun.xml.parser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** A non-validating XML parser without namespace processing; malformed XML throws SAXException. */
public class Parser {
    private EntityResolver resolver;
    private ContentHandler handler;

    public void setEntityResolver(EntityResolver resolver) {
        this.resolver = resolver;
    }

    public void setContentHandler(ContentHandler handler) {
        this.handler = handler;
    }

    public void parse(InputSource source) throws SAXException, IOException {
        XMLReader reader;
        try {
            reader = SAXParserFactory.newDefaultInstance().newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        reader.setEntityResolver(resolver);
        reader.setContentHandler(handler);
        reader.parse(source);
    }
}
