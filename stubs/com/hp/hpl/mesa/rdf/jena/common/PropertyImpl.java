/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.common;

import com.hp.hpl.mesa.rdf.jena.model.Property;

import org.apache.jena.rdf.model.ResourceFactory;

/** A free-standing property, as the vocabularies build them. */
public class PropertyImpl extends ResourceImpl implements Property {
    public PropertyImpl(String uri, String localName) {
        super(ResourceFactory.createProperty(uri, localName));
    }
}
