/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.model;

/** Checked exception for any failure of the RDF layer, such as a property that is not there. */
public class RDFException extends Exception {
    public RDFException(String message) {
        super(message);
    }

    public RDFException(Exception cause) {
        super(cause);
    }
}
