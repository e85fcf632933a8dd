/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.model;

import com.hp.hpl.mesa.rdf.jena.common.ResourceImpl;

import org.apache.jena.shared.JenaException;

/** A statement of a model; set replaces its object in that model. */
public class Statement {
    private org.apache.jena.rdf.model.Statement statement;

    public Statement(org.apache.jena.rdf.model.Statement statement) {
        this.statement = statement;
    }

    public org.apache.jena.rdf.model.Statement jenaStatement() {
        return statement;
    }

    /** The object as a resource; throws RDFException when it is a literal. */
    public Resource getResource() throws RDFException {
        try {
            return new ResourceImpl(statement.getResource());
        } catch (JenaException e) {
            throw new RDFException(e);
        }
    }

    /** The object as a literal; throws RDFException when it is a resource. */
    public Literal getLiteral() throws RDFException {
        try {
            return new Literal(statement.getLiteral());
        } catch (JenaException e) {
            throw new RDFException(e);
        }
    }

    /** The lexical form of the literal object; throws RDFException when it is a resource. */
    public String getString() throws RDFException {
        return getLiteral().toString();
    }

    public Statement set(String value) throws RDFException {
        statement = statement.changeObject(value);
        return this;
    }

    public Statement set(RDFNode value) throws RDFException {
        statement = statement.changeObject(value.jenaNode());
        return this;
    }
}
