/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.model;

import com.hp.hpl.mesa.rdf.jena.common.ResourceImpl;

/** An iterator over the subjects of a model. */
public class ResIterator {
    private final org.apache.jena.rdf.model.ResIterator iterator;

    public ResIterator(org.apache.jena.rdf.model.ResIterator iterator) {
        this.iterator = iterator;
    }

    /** The next subject; throws RDFException when there is none. */
    public Resource next() throws RDFException {
        if (!iterator.hasNext()) {
            throw new RDFException("no more subjects");
        }
        return new ResourceImpl(iterator.nextResource());
    }

    public void close() {
        iterator.close();
    }
}
