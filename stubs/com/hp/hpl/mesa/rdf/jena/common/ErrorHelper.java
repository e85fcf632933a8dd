/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.common;

/** Reports internal errors on standard error. */
public class ErrorHelper {
    public static void logInternalError(String where, int code, Exception e) {
        System.err.println("Internal error in " + where + " (" + code + "): " + e);
    }
}
