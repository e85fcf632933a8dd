/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.model;

/** A resource; one made by a model reads from and adds to that model. */
public interface Resource extends RDFNode {
    /** The first statement with this property; throws RDFException when there is none. */
    Statement getProperty(Property property) throws RDFException;

    boolean hasProperty(Property property) throws RDFException;

    /** Adds a statement whose object is a plain literal. */
    Resource addProperty(Property property, String value) throws RDFException;

    Resource addProperty(Property property, RDFNode value) throws RDFException;

    String getLocalName();

    String getURI();
}
