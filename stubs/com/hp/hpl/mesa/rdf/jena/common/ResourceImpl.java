/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.common;

import com.hp.hpl.mesa.rdf.jena.model.Property;
import com.hp.hpl.mesa.rdf.jena.model.RDFException;
import com.hp.hpl.mesa.rdf.jena.model.RDFNode;
import com.hp.hpl.mesa.rdf.jena.model.Resource;
import com.hp.hpl.mesa.rdf.jena.model.Statement;

import org.apache.jena.rdf.model.ResourceFactory;

/** A resource: free-standing when built from a URI, bound to its model when a model made it. */
public class ResourceImpl implements Resource {
    private final org.apache.jena.rdf.model.Resource resource;

    public ResourceImpl(String uri, String localName) {
        this(uri + localName);
    }

    public ResourceImpl(String uri) {
        this(ResourceFactory.createResource(uri));
    }

    public ResourceImpl(org.apache.jena.rdf.model.Resource resource) {
        this.resource = resource;
    }

    public org.apache.jena.rdf.model.RDFNode jenaNode() {
        return resource;
    }

    static org.apache.jena.rdf.model.Property jenaProperty(Property property) {
        return (org.apache.jena.rdf.model.Property) property.jenaNode();
    }

    public Statement getProperty(Property property) throws RDFException {
        org.apache.jena.rdf.model.Statement statement = resource.getProperty(jenaProperty(property));
        if (statement == null) {
            throw new RDFException("no property " + property.getURI());
        }
        return new Statement(statement);
    }

    public boolean hasProperty(Property property) throws RDFException {
        return resource.hasProperty(jenaProperty(property));
    }

    public Resource addProperty(Property property, String value) throws RDFException {
        resource.addProperty(jenaProperty(property), value);
        return this;
    }

    public Resource addProperty(Property property, RDFNode value) throws RDFException {
        resource.addProperty(jenaProperty(property), value.jenaNode());
        return this;
    }

    public String getLocalName() {
        return resource.getLocalName();
    }

    public String getURI() {
        return resource.getURI();
    }
}
