/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.common;

import com.hp.hpl.mesa.rdf.jena.model.Literal;
import com.hp.hpl.mesa.rdf.jena.model.Model;
import com.hp.hpl.mesa.rdf.jena.model.Property;
import com.hp.hpl.mesa.rdf.jena.model.RDFException;
import com.hp.hpl.mesa.rdf.jena.model.RDFNode;
import com.hp.hpl.mesa.rdf.jena.model.ResIterator;
import com.hp.hpl.mesa.rdf.jena.model.Resource;
import com.hp.hpl.mesa.rdf.jena.model.Statement;

import java.io.Reader;

import org.apache.jena.shared.JenaException;
import org.xml.sax.SAXException;

/** A model over an Apache Jena model. */
public class ModelCom implements Model {
    private final org.apache.jena.rdf.model.Model model;

    public ModelCom(org.apache.jena.rdf.model.Model model) {
        this.model = model;
    }

    /**
     * Parses RDF/XML into this model. Input that is not well-formed XML throws the parser's
     * SAXException; any other failure throws RDFException.
     */
    public Model read(Reader reader, String base) throws RDFException, SAXException {
        try {
            model.read(reader, base);
            return this;
        } catch (JenaException e) {
            if (e.getCause() instanceof SAXException) {
                throw (SAXException) e.getCause();
            }
            throw new RDFException(e);
        }
    }

    /** A new blank resource of the given rdf:type. */
    public Resource createResource(Resource type) throws RDFException {
        return new ResourceImpl(model.createResource((org.apache.jena.rdf.model.Resource) type.jenaNode()));
    }

    public ResIterator listSubjectsWithProperty(Property property, RDFNode object) throws RDFException {
        return new ResIterator(model.listSubjectsWithProperty(ResourceImpl.jenaProperty(property), object.jenaNode()));
    }

    public Model remove(Statement statement) throws RDFException {
        model.remove(statement.jenaStatement());
        return this;
    }

    public Literal createLiteral(String text) throws RDFException {
        return new Literal(model.createLiteral(text));
    }
}
