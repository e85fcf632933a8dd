/*
 * Serialises a message model to RDF/XML text on a Writer, in two variants: a compact one on a
 * single line and an indented one with newlines. Each variant's top-level method writes the XML
 * declaration and rdf:RDF root, finds the Container resource and its header, then calls that
 * variant's header writer and content writer in that order. Both nested writers must be given the
 * same model, because the content writer looks up the Container again. The content writer emits
 * the message text unescaped, while header values and the id go through the shared escaping
 * helper.
 */
package renlafen.core;

import com.hp.hpl.mesa.rdf.jena.model.Model;
import com.hp.hpl.mesa.rdf.jena.model.RDFException;
import com.hp.hpl.mesa.rdf.jena.model.ResIterator;
import com.hp.hpl.mesa.rdf.jena.model.Resource;
import com.hp.hpl.mesa.rdf.jena.vocabulary.RDF;
import com.hp.hpl.mesa.rdf.jena.vocabulary.RDFS;

import java.io.IOException;
import java.io.Writer;

  public class AktPrettyWriter {

    /**
     * Replaces the five XML-special characters with entity references and copies all other
     * characters unchanged, so "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;". Null input
     * returns null, and the caller then writes the text "null".
     */
    private static String escapeXml(String s) {
      if (s == null) return null;
      StringBuffer b = new StringBuffer(s.length());
      for (int k = 0; k < s.length(); k++) {
        char c = s.charAt(k);
        switch (c) {
          case '&':  b.append("&amp;");  break;
          case '<':  b.append("&lt;");   break;
          case '>':  b.append("&gt;");   break;
          case '"':  b.append("&quot;"); break;
          case '\'': b.append("&apos;"); break;
          default:   b.append(c);
          }
        }
      return b.toString();
      }

    public void writeMessage(Model message, Writer sink) {
    try {
    sink.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    sink.write("<rdf:RDF xmlns:rdfs=\"" + RDFS.getURI() + "\" ");
    sink.write("xmlns:rdf=\"" + RDF.getURI() + "\" ");
    sink.write("xmlns:renlafen=\"" + AKTVOCAB.getURI() + "\">");
    // Takes the first subject whose rdf:type is Container. With several containers, whichever the
    // iterator yields first is used, and the iterator is closed straight after one step.
    ResIterator i = message.listSubjectsWithProperty(RDF.type, AKTVOCAB.Container);
    Resource container = i.next();
    i.close();    
    Resource header  = container.getProperty(AKTVOCAB.hasHeader).getResource();
    container.getProperty(AKTVOCAB.hasContent).getResource();
    sink.write("<renlafen:Container");
    // The id attribute is optional and is only written when the container carries that property.
    // Its value is escaped because it sits inside double quotes.
    if ( container.hasProperty(AKTVOCAB.id) ) {
      sink.write( " renlafen:id=");
      sink.write("\"" + escapeXml(container.getProperty(AKTVOCAB.id).getString()) + "\"");
      }
    sink.write(">");
    // Header comes before content, matching the order of the element nesting. writeContent is
    // passed the whole model rather than a resource and finds the container on its own.
    writeHeader(header, sink);
    writeContent(message, sink);
    sink.write("</renlafen:Container>"); 
    sink.write("</rdf:RDF>"); }
    catch (IOException e) {
      System.err.println("Error in I/O...");
      System.err.println(e.toString());
      }
    catch (Exception e) {
      System.err.println("***ERROR: " + e.toString());
      }
    }

    /**
     * Writes the four header fields in a fixed order: date, time, sender, receiver. Each field is
     * guarded independently, so a header missing the time still gets its sender and receiver.
     * Write errors from the sink inside a guarded block are swallowed too, while the outer open
     * and close tags propagate IOException.
     */
    public void writeHeader(Resource header, Writer sink) throws IOException {
      sink.write("<renlafen:hasHeader>");
      sink.write("<renlafen:SimpleHeader>");
      // getProperty throws when the property is missing, so the element is skipped
      try {
        header.getProperty(AKTVOCAB.hasDateString);
        sink.write("<renlafen:hasDateString>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasDateString).getString()));
        sink.write("</renlafen:hasDateString>"); 
        }
      catch (Exception e) {}
      try {
        header.getProperty(AKTVOCAB.hasTimeString);
        sink.write("<renlafen:hasTimeString>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasTimeString).getString()));
        sink.write("</renlafen:hasTimeString>"); 
        }
      catch (Exception e) {}
      try {
        header.getProperty(AKTVOCAB.hasSenderURI);
        sink.write("<renlafen:hasSenderURI>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasSenderURI).getString()));
        sink.write("</renlafen:hasSenderURI>"); 
        }
      catch (Exception e) {}
      try {
        header.getProperty(AKTVOCAB.hasReceiverURI);
        sink.write("<renlafen:hasReceiverURI>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasReceiverURI).getString()));
        sink.write("</renlafen:hasReceiverURI>"); 
        }
      catch (Exception e) {}
      sink.write("</renlafen:SimpleHeader>");

      sink.write("</renlafen:hasHeader>");  
      }

    /**
     * Needs the model to contain a Container with a hasContent link, otherwise the lookup throws
     * before any tag is written. The message element is optional in the same probe-and-catch way
     * as the header fields.
     */
    public void writeContent(Model message, Writer sink) throws IOException, RDFException {
      ResIterator i = message.listSubjectsWithProperty(RDF.type, AKTVOCAB.Container);
      Resource container = i.next();
      i.close();  
      Resource content = container.getProperty(AKTVOCAB.hasContent).getResource();
      sink.write("<renlafen:hasContent>");
      sink.write("<renlafen:SimpleContent>");
      try {
        content.getProperty(AKTVOCAB.hasSimpleMessage);
        sink.write("<renlafen:hasSimpleMessage rdf:parseType=\"Literal\">");
        // The value is written verbatim, not through escapeXml, so any markup in it becomes XML
        // content of the element declared rdf:parseType="Literal".
        sink.write(content.getProperty(AKTVOCAB.hasSimpleMessage).getString());
        sink.write("</renlafen:hasSimpleMessage>"); 
        }
      catch (Exception e) {}
      sink.write("</renlafen:SimpleContent>");
      sink.write("</renlafen:hasContent>");  
      }

    /**
     * Produces the same elements as writeMessage, but puts each element on its own line and
     * indents nested elements by two spaces per level. It reports errors on standard error in the
     * same way.
     */
    public void prettyWriteMessage(Model message, Writer sink) {
    try {
    sink.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
    sink.write("<rdf:RDF xmlns:rdfs=\"" + RDFS.getURI() + "\" \n");
    sink.write("\txmlns:rdf=\"" + RDF.getURI() + "\" \n");
    sink.write("\txmlns:renlafen=\"" + AKTVOCAB.getURI() + "\">\n");
    ResIterator i = message.listSubjectsWithProperty(RDF.type, AKTVOCAB.Container);
    Resource container = i.next();
    i.close();    
    Resource header  = container.getProperty(AKTVOCAB.hasHeader).getResource();
    container.getProperty(AKTVOCAB.hasContent).getResource();
    sink.write("<renlafen:Container");
    if ( container.hasProperty(AKTVOCAB.id) ) {
      sink.write( " renlafen:id=");
      sink.write("\"" + escapeXml(container.getProperty(AKTVOCAB.id).getString()) + "\"");
      }
    sink.write(">\n");
    prettyWriteHeader(header, sink);
    prettyWriteContent(message, sink);
    sink.write("</renlafen:Container>\n"); 
    sink.write("</rdf:RDF>\n"); }
    catch (IOException e) {
      System.err.println("Error in I/O...");
      System.err.println(e.toString());
      }
    catch (Exception e) {
      System.err.println("***ERROR: " + e.toString());
      }
    }

    /**
     * The header and SimpleHeader opening tags are written in one call at indent levels one and
     * two, and the fields at level three.
     */
    public void prettyWriteHeader(Resource header, Writer sink) throws IOException {
      sink.write("  <renlafen:hasHeader>\n    <renlafen:SimpleHeader>\n");

      // getProperty throws when the property is missing, so the element is skipped
      try {
        header.getProperty(AKTVOCAB.hasDateString);
        sink.write("      <renlafen:hasDateString>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasDateString).getString()));
        sink.write("</renlafen:hasDateString>\n"); 
        }
      catch (Exception e) {}
      try {
        header.getProperty(AKTVOCAB.hasTimeString);
        sink.write("      <renlafen:hasTimeString>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasTimeString).getString()));
        sink.write("</renlafen:hasTimeString>\n"); 
        }
      catch (Exception e) {}
      try {
        header.getProperty(AKTVOCAB.hasSenderURI);
        sink.write("      <renlafen:hasSenderURI>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasSenderURI).getString()));
        sink.write("</renlafen:hasSenderURI>\n"); 
        }
      catch (Exception e) {}
      try {
        header.getProperty(AKTVOCAB.hasReceiverURI);
        sink.write("      <renlafen:hasReceiverURI>");
        sink.write(escapeXml(header.getProperty(AKTVOCAB.hasReceiverURI).getString()));
        sink.write("</renlafen:hasReceiverURI>\n"); 
        }
      catch (Exception e) {}
      sink.write("    </renlafen:SimpleHeader>\n");

      sink.write("  </renlafen:hasHeader>\n");  
      }

    /**
     * Mirrors writeContent, with the same unescaped message text and the same container lookup,
     * and adds only indentation and newlines.
     */
    public void prettyWriteContent(Model message, Writer sink) throws IOException, RDFException {
      ResIterator i = message.listSubjectsWithProperty(RDF.type, AKTVOCAB.Container);
      Resource container = i.next();
      i.close();  
      Resource content = container.getProperty(AKTVOCAB.hasContent).getResource();
      sink.write("  <renlafen:hasContent>\n");
      sink.write("    <renlafen:SimpleContent>\n");
      try {
        content.getProperty(AKTVOCAB.hasSimpleMessage);
        sink.write("      <renlafen:hasSimpleMessage rdf:parseType=\"Literal\">");
        sink.write(content.getProperty(AKTVOCAB.hasSimpleMessage).getString());
        sink.write("</renlafen:hasSimpleMessage>\n"); 
        }
      catch (Exception e) {}
      sink.write("    </renlafen:SimpleContent>\n");
      sink.write("  </renlafen:hasContent>\n");  
      }
    }
