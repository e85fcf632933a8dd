/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.model;

/** A resource or a literal. */
public interface RDFNode {
    /** The Apache Jena node behind this one. */
    org.apache.jena.rdf.model.RDFNode jenaNode();
}
