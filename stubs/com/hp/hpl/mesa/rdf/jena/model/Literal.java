/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.model;

/** A literal; its string form is its lexical form alone, without a datatype. */
public class Literal implements RDFNode {
    private final org.apache.jena.rdf.model.Literal literal;

    public Literal(org.apache.jena.rdf.model.Literal literal) {
        this.literal = literal;
    }

    public org.apache.jena.rdf.model.RDFNode jenaNode() {
        return literal;
    }

    public String toString() {
        return literal.getLexicalForm();
    }
}
