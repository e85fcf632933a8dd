/*
 * Stand-in for the Jena 1 RDF API, which no registry serves: only the members this project calls,
 * handing the graph and the RDF/XML parsing on to Apache Jena (org.apache.jena:jena-core).
 */
package com.hp.hpl.mesa.rdf.jena.mem;

import com.hp.hpl.mesa.rdf.jena.common.ModelCom;
import com.hp.hpl.mesa.rdf.jena.model.Model;

import org.apache.jena.rdf.model.ModelFactory;

/** An empty model held in memory. */
public class ModelMem extends ModelCom implements Model {
    public ModelMem() {
        super(ModelFactory.createDefaultModel());
    }
}
