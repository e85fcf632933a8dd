/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.vocabulary;

import com.hp.hpl.mesa.rdf.jena.common.PropertyImpl;
import com.hp.hpl.mesa.rdf.jena.model.Property;

/** The RDF namespace and rdf:type. */
public class RDF {
    public static String getURI() {
        return org.apache.jena.vocabulary.RDF.getURI();
    }

    public static final Property type = new PropertyImpl(getURI(), "type");
}
