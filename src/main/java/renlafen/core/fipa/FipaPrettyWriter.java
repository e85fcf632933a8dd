package renlafen.core.fipa;

import renlafen.core.AKTVOCAB;
import renlafen.core.AktPrettyWriter;

import com.hp.hpl.mesa.rdf.jena.model.Model;
import com.hp.hpl.mesa.rdf.jena.model.ResIterator;
import com.hp.hpl.mesa.rdf.jena.model.Resource;
import com.hp.hpl.mesa.rdf.jena.vocabulary.RDF;
import com.hp.hpl.mesa.rdf.jena.vocabulary.RDFS;

import java.io.IOException;
import java.io.Writer;

/** Used to write out an RDF model under its renlafen encoding in
 *  a "pretty" fashion.
 */
public class FipaPrettyWriter extends AktPrettyWriter {
    /** Creates new FipaPrettyWriter */
    public FipaPrettyWriter() {
        super();
    }

    /**
     * Escapes the five XML special characters so a value can sit in element text or in a
     * double-quoted attribute. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null
     * argument throws.
     */
    private static String escapeXml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
        write the model to the Writer (non-pretty)
    */
    public void writeMessage(Model model, Writer w) {
        try {
            Resource rcontainer;
            Resource rheader;

            // The namespace declarations must come first because every element written later uses
            // the rdfs, rdf, renlafen and fipa prefixes.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> ");
            w.write("<rdf:RDF xmlns:rdfs=\"" + RDFS.getURI() + "\" ");
            w.write("xmlns:rdf=\"" + RDF.getURI() + "\" ");
            w.write("xmlns:renlafen=\"" + AKTVOCAB.getURI() + "\" ");
            w.write("xmlns:fipa=\"" + FIPAVOCAB.getURI() + "\">");

            // Only the first subject typed as Container is used; if there is none, next() throws
            // and the outer catch only prints the error, leaving a partial document on the writer.
            ResIterator riterator = model.listSubjectsWithProperty(RDF.type, AKTVOCAB.Container);
            rcontainer = riterator.next();
            riterator.close();
            // Throws if the container has no header, so writing stops before any Container tag has
            // been emitted.
            rheader = rcontainer.getProperty(AKTVOCAB.hasHeader).getResource();
            //Fails if the container has no content:
            rcontainer.getProperty(AKTVOCAB.hasContent).getResource();

            //Used to add the id attribute to container tag if it exists:
            w.write("<renlafen:Container");
            // The id attribute is written only when present, which avoids emitting an empty
            // attribute.
            if (rcontainer.hasProperty(AKTVOCAB.id)) {
                w.write(" renlafen:id=");
                w.write("\"" + escapeXml(rcontainer.getProperty(AKTVOCAB.id).getString()) + "\"");
            }
            w.write(">");

            writeHeader(rheader, w);

            //Write the fipa content:
            writeContent(model, w);

            w.write("</renlafen:Container>");
            w.write("</rdf:RDF>");
        } catch (IOException e) {
            System.err.println("Error in I/O...");
            System.err.println(e.toString());
        } catch (Exception e) {
            System.err.println("***ERROR: " + e.toString());
        }
    }

    /**
     * Method to write the content of a FIPA message model.
     * The content section of any AKT message is handled differently to any other
     * entity. The content is built up using the get methods with exception handling
     * to allow absent items to not cause the system to crash.
     */
    public void writeContent(Model model, Writer w) throws IOException {

	w.write("<renlafen:hasContent>");
	//Each attribute that may be contained in the FIPAMessage is written in
	//turn; absent or empty ones are skipped.

      try {
	  // The cast requires the model to be an RDFFipaMessage; any other Model throws here and,
	  // because the outer catch swallows it, only the bare hasContent tags are written.
	  RDFFipaMessage fipamessage = (RDFFipaMessage)model;
	  // If this throws, nothing has been written yet inside hasContent, so no half-open fipa
	  // element is left behind.
	  fipamessage.get_performative(); //Just to test if object has content
	  w.write("<fipa:" + (fipamessage.get_performative()));
	  		
	  try {
	      Resource fipa_id = fipamessage.get_content();
	      // If there is no id property, the getProperty call on the next line throws before
	      // anything else is written. Because this probe runs first, the catch skips the id
	      // without leaving a dangling " fipa:id=" in the start tag.
	      fipa_id.getProperty(FIPAVOCAB.id);
	      //Add the id attribute if it exists:
	      w.write(" fipa:id=");
	      w.write("\"" + escapeXml(fipa_id.getProperty(FIPAVOCAB.id).getString()) + "\"");
	  }
	  catch (Exception ide) {
	      //Don't do anything, just ignore it if no id...
	  }

	  // Closes the start tag. Each slot below sits in its own try, so one missing slot does not
	  // stop the slots that follow.
	  w.write(">");
	  		
	  try{
	      // Empty values are skipped, and a getter that throws is treated the same way. Slots are
	      // always written in this fixed order, whatever order they were set in.
	      if (!fipamessage.get_fipa_sender().equals("")){
		  w.write("<fipa:sender>");
		  w.write(escapeXml(fipamessage.get_fipa_sender()));
		  w.write("</fipa:sender>");	
	      }
	  }
	  catch (Exception e){
	  }
	  		
	  try{
	      if (!fipamessage.get_fipa_receiver().equals("")){
		  w.write("<fipa:receiver>"); 
		  w.write(escapeXml(fipamessage.get_fipa_receiver()));
		  w.write("</fipa:receiver>");
	      }
	  }
	  catch (Exception e){
	  }

	  try{
	      // The content is written unescaped as a Literal parse-type block, so it must already be
	      // well-formed XML. Escaping it would turn its markup into plain text.
	      if (!fipamessage.get_fipa_content().equals("")){
		  w.write("<fipa:content rdf:parseType=\"Literal\">");  
		  w.write(fipamessage.get_fipa_content());
		  w.write("</fipa:content>");
	      }
	  }
	  catch (Exception e){
	  }

	  try{
	      if (!fipamessage.get_reply_to().equals("")){
		  w.write("<fipa:reply-to>"); 
		  w.write(escapeXml(fipamessage.get_reply_to()));
		  w.write("</fipa:reply-to>");
	      }
	  }
	  catch (Exception e){
	  }
	  		
	  try{
	      if (!fipamessage.get_in_reply_to().equals("")){
		 w.write("<fipa:in-reply-to>"); 
		 w.write(escapeXml(fipamessage.get_in_reply_to()));
		 w.write("</fipa:in-reply-to>");
	      }	
	  }
	  catch (Exception e){
	  }
	  			
	  try{
	      if (!fipamessage.get_language().equals("")){
		  w.write("<fipa:language>"); 
		  w.write(escapeXml(fipamessage.get_language()));
		  w.write("</fipa:language>");
	      }	
	  }
	  catch (Exception e){
	  }
	  			
	  try{
	      if (!fipamessage.get_encoding().equals("")){
		  w.write("<fipa:encoding>");  
		  w.write(escapeXml(fipamessage.get_encoding()));
		  w.write("</fipa:encoding>");
	      }
	  }
	  catch (Exception e){
	  }
	  			
	  try{
	      if (!fipamessage.get_ontology().equals("")){
		  w.write("<fipa:ontology>"); 			
		  w.write(escapeXml(fipamessage.get_ontology()));
		  w.write("</fipa:ontology>");
	      }	
	  }
	  catch (Exception e){
	  }
	  			
	  try{
	      if (!fipamessage.get_reply_with().equals("")){
		  w.write("<fipa:reply-with>"); 
		  w.write(escapeXml(fipamessage.get_reply_with()));
		  w.write("</fipa:reply-with>");
                      }	
	  }
	  catch (Exception e){
	  }
	  			
	  try{	
	      if (!fipamessage.get_reply_by().equals("")){
		  w.write("<fipa:reply-by>"); 
		  w.write(escapeXml(fipamessage.get_reply_by()));
		  w.write("</fipa:reply-by>");
	      }
	  }
	  catch (Exception e){
	  }
			
	  try{
	      if (!fipamessage.get_conversation_id().equals("")){
		  w.write("<fipa:conversation-id>"); 
		  w.write(escapeXml(fipamessage.get_conversation_id()));
		  w.write("</fipa:conversation-id>");
	      }	
	  }
	  catch (Exception e){
	  }			
			
	  try{
	      if (!fipamessage.get_protocol().equals("")){
		  w.write("<fipa:protocol>"); 
		  w.write(escapeXml(fipamessage.get_protocol()));
		  w.write("</fipa:protocol>");
	      }
	  }
	  catch (Exception e){
	  }			
	  
	  // Uses the same performative as the start tag so that the element closes with a matching
	  // name.
	  w.write("</fipa:" + (fipamessage.get_performative()) + ">\n");
      }
      catch (Exception e){
      }

      // Written even when the message part failed, so the hasContent element always stays
      // balanced.
      w.write("</renlafen:hasContent>");


    }

    /**
        write the model to the Writer, indented over several lines.
    */
    public void prettyWriteMessage(Model model, Writer w) {
        try {
            Resource rcontainer;
            Resource rheader;

            // Same output as writeMessage, but with newlines and fixed indentation. Any change to
            // the structure should be made in both methods.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
            w.write("<rdf:RDF xmlns:rdfs=\"" + RDFS.getURI() + "\" \n");
            w.write("\txmlns:rdf=\"" + RDF.getURI() + "\" \n");
            w.write("\txmlns:renlafen=\"" + AKTVOCAB.getURI() + "\"\n");
            w.write("\txmlns:fipa=\"" + FIPAVOCAB.getURI() + "\">\n");

            ResIterator riterator = model.listSubjectsWithProperty(RDF.type, AKTVOCAB.Container);
            rcontainer = riterator.next();
            riterator.close();
            rheader = rcontainer.getProperty(AKTVOCAB.hasHeader).getResource();
            //Fails if the container has no content:
            rcontainer.getProperty(AKTVOCAB.hasContent).getResource();

            //Used to add the id attribute to container tag if it exists:
            w.write("<renlafen:Container");
            if (rcontainer.hasProperty(AKTVOCAB.id)) {
                w.write(" renlafen:id=");
                w.write("\"" + escapeXml(rcontainer.getProperty(AKTVOCAB.id).getString()) + "\"");
            }
            w.write(">\n");

            prettyWriteHeader(rheader, w);

            //Write the fipa content:
            prettyWriteContent(model, w);

            w.write("</renlafen:Container>\n");
            w.write("</rdf:RDF>\n");
        } catch (IOException e) {
            System.err.println("Error in I/O...");
            System.err.println(e.toString());
        } catch (Exception e) {
            System.err.println("***ERROR: " + e.toString());
        }
    }

     /**
     * Method to write the content of a FIPA message model, indented.
     * The content section of any AKT message is handled differently to any other
     * entity. The content is built up using the get methods with exception handling
     * to allow absent items to not cause the system to crash.
     */
    public void prettyWriteContent(Model model, Writer w) throws IOException {

	w.write("  <renlafen:hasContent>\n");
	//Each attribute that may be contained in the FIPAMessage is written in
	//turn; absent or empty ones are skipped.

      try {
	  RDFFipaMessage fipamessage = (RDFFipaMessage)model;
	  // This probe makes sure a failure leaves no open fipa element; see writeContent.
	  fipamessage.get_performative(); //Just to test if object has content
	  w.write("    <fipa:" + (fipamessage.get_performative()));
	  		
	  try {
	      Resource fipa_id = fipamessage.get_content();
	      // The probe throws when there is no id, before any partial attribute is written.
	      fipa_id.getProperty(FIPAVOCAB.id);
	      //Add the id attribute if it exists:
	      w.write(" fipa:id=");
	      w.write("\"" + escapeXml(fipa_id.getProperty(FIPAVOCAB.id).getString()) + "\"");
	  }
	  catch (Exception ide) {
	      //Don't do anything, just ignore it if no id...
	  }

	  w.write(">\n");
	  		
	  try{
	      if (!fipamessage.get_fipa_sender().equals("")){
		  w.write("      <fipa:sender>");
		  w.write(escapeXml(fipamessage.get_fipa_sender()));
		  w.write("</fipa:sender>\n");	
	      }
	  }
	  catch (Exception e){
	  }
	  		
	  try{
	      if (!fipamessage.get_fipa_receiver().equals("")){
		  w.write("      <fipa:receiver>"); 
		  w.write(escapeXml(fipamessage.get_fipa_receiver()));
		  w.write("</fipa:receiver>\n");
	      }
	  }
	  catch (Exception e){
	  }

	  try{
	      // Written unescaped as an XML literal, exactly as in writeContent.
	      if (!fipamessage.get_fipa_content().equals("")){
		  w.write("      <fipa:content rdf:parseType=\"Literal\">");  
		  w.write(fipamessage.get_fipa_content());
		  w.write("</fipa:content>\n");
	      }
	  }
	  catch (Exception e){
	  }

	  try{
	      if (!fipamessage.get_reply_to().equals("")){
		  w.write("      <fipa:reply-to>"); 
		  w.write(escapeXml(fipamessage.get_reply_to()));
		  w.write("</fipa:reply-to>\n");
	      }
	  }
	  catch (Exception e){
	  }
	  		
	  try{
	      if (!fipamessage.get_in_reply_to().equals("")){
		 w.write("      <fipa:in-reply-to>"); 
		 w.write(escapeXml(fipamessage.get_in_reply_to()));
		 w.write("</fipa:in-reply-to>\n");
	      }	
	  }
	  catch (Exception e){
	  }

	  try{
	      if (!fipamessage.get_language().equals("")){
		  w.write("      <fipa:language>"); 
		  w.write(escapeXml(fipamessage.get_language()));
		  w.write("</fipa:language>\n");
	      }	
	  }
	  catch (Exception e){
	  }
	  			
	  try{
	      if (!fipamessage.get_encoding().equals("")){
		  w.write("      <fipa:encoding>");  
		  w.write(escapeXml(fipamessage.get_encoding()));
		  w.write("</fipa:encoding>\n");
	      }
	  }
	  catch (Exception e){
	  }
	  			
	  try{
	      if (!fipamessage.get_ontology().equals("")){
		  w.write("      <fipa:ontology>"); 			
		  w.write(escapeXml(fipamessage.get_ontology()));
		  w.write("</fipa:ontology>\n");
	      }	
	  }
	  catch (Exception e){
	  }
	  			
	  try{
	      if (!fipamessage.get_reply_with().equals("")){
		  w.write("      <fipa:reply-with>"); 
		  w.write(escapeXml(fipamessage.get_reply_with()));
		  w.write("</fipa:reply-with>\n");
                      }	
	  }
	  catch (Exception e){
	  }
	  			
	  try{	
	      if (!fipamessage.get_reply_by().equals("")){
		  w.write("      <fipa:reply-by>"); 
		  w.write(escapeXml(fipamessage.get_reply_by()));
		  w.write("</fipa:reply-by>\n");
	      }
	  }
	  catch (Exception e){
	  }
			
	  try{
	      if (!fipamessage.get_conversation_id().equals("")){
		  w.write("      <fipa:conversation-id>"); 
		  w.write(escapeXml(fipamessage.get_conversation_id()));
		  w.write("</fipa:conversation-id>\n");
	      }	
	  }
	  catch (Exception e){
	  }			
			
	  try{
	      if (!fipamessage.get_protocol().equals("")){
		  w.write("      <fipa:protocol>"); 
		  w.write(escapeXml(fipamessage.get_protocol()));
		  w.write("</fipa:protocol>\n");
	      }
	  }
	  catch (Exception e){
	  }			
	  
	  w.write("    </fipa:" + (fipamessage.get_performative()) + ">\n");
      }
      catch (Exception e){
      }

      // Always closes hasContent, even when the message failed partway.
      w.write("  </renlafen:hasContent>\n");
    }


}
