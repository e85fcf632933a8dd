/*
 * Static vocabulary of RDF terms: three resources and eight properties, each built from the shared
 * namespace URI plus a local name held in a package-private string field. The public fields are
 * filled once by the static initializer when the class loads, so other code reads them as
 * ready-made constants.
 */
package renlafen.core;

import com.hp.hpl.mesa.rdf.jena.common.ErrorHelper;
import com.hp.hpl.mesa.rdf.jena.common.PropertyImpl;
import com.hp.hpl.mesa.rdf.jena.common.ResourceImpl;
import com.hp.hpl.mesa.rdf.jena.model.Property;
import com.hp.hpl.mesa.rdf.jena.model.Resource;

public class AKTVOCAB {

    /**
     * The namespace ends in '#', so each term names a fragment of this one document.
     */
    protected static final String uri =  "http://renlafen.example/akt/renlafen.xml#" ;

    public static String getURI() { return uri; }

    /**
     * Each local name is kept beside its field so the static block can build the term from
     * namespace and name.
     */
    static String nContainer =  "Container";
    public static Resource  Container;

    static String nSimpleHeader = "SimpleHeader";
    public static Resource SimpleHeader;

    static String nSimpleContent = "SimpleContent";
    public static Resource  SimpleContent;

    static String nid = "id";
    public static Property    id;

    static String nhasHeader = "hasHeader";
    public static Property    hasHeader;

    static String nhasContent = "hasContent";
    public static Property    hasContent;

    static String nhasDateString = "hasDateString";
    public static Property    hasDateString;

    static String nhasTimeString = "hasTimeString";
    public static Property    hasTimeString;

    static String nhasSenderURI = "hasSenderURI" ;
    public static Property hasSenderURI;

    static String nhasReceiverURI = "hasReceiverURI" ;
    public static Property hasReceiverURI;

    static String nhasSimpleMessage = "hasSimpleMessage";
    public static Property hasSimpleMessage;
  
   static {


    
   // Terms are built in this order; if one constructor throws, every field after it stays null.
   try {
	  		Container               = new ResourceImpl( uri, nContainer              	);
	  		SimpleHeader            = new ResourceImpl( uri, nSimpleHeader              );
	  		SimpleContent           = new ResourceImpl( uri, nSimpleContent				);
	  		id               		= new PropertyImpl( uri, nid                    	);
	  		hasHeader               = new PropertyImpl( uri, nhasHeader               	);
	  		hasContent              = new PropertyImpl( uri, nhasContent               	);
	  		hasDateString           = new PropertyImpl( uri, nhasDateString       		);
	  		hasTimeString           = new PropertyImpl( uri, nhasTimeString           	);
	  		hasSenderURI            = new PropertyImpl( uri, nhasSenderURI       		);
	  		hasReceiverURI          = new PropertyImpl( uri, nhasReceiverURI       		);
	  		hasContent              = new PropertyImpl( uri, nhasContent       		  	);
	  		hasSimpleMessage        = new PropertyImpl( uri, nhasSimpleMessage        	);
	  		}
        
     catch( Exception e ){

    	 // The error is only logged, not rethrown, so class loading still succeeds and callers
    	 // must allow for null fields.
    	 ErrorHelper.logInternalError("RDF",1, e);
     }
  }
}
