/*
 * Represents a message as an in-memory RDF model holding a Container linked to a header (sender,
 * receiver, date, time) and a content node (message text). The message is either built from parts,
 * with the current date, time and a derived id stamped in, or parsed from an RDF/XML packet.
 * Getters and setters find the Container again by its rdf:type on every call. Sending serialises
 * the model with the compact writer and POSTs it over HTTP, treating any response code other than
 * 200 as failure.
 */
package renlafen.core;

import com.hp.hpl.mesa.rdf.jena.mem.ModelMem;
import com.hp.hpl.mesa.rdf.jena.model.RDFException;
import com.hp.hpl.mesa.rdf.jena.model.ResIterator;
import com.hp.hpl.mesa.rdf.jena.model.Resource;
import com.hp.hpl.mesa.rdf.jena.vocabulary.RDF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Calendar;

import sunlabs.brazil.util.http.HttpRequest;

/**
 * The message is itself the RDF model, so model operations such as read, createResource and
 * listSubjectsWithProperty are called on this.
 */
public class RDFAktMessage extends ModelMem implements AktMessageInterface {

static String HTTP_VERSION = "1.1";
static final int BUFFER_SIZE = 10240;

    /**
     * Builds a full message graph whose sender, receiver and text are all empty strings. The date,
     * time and id are still set.
     */
    public RDFAktMessage() throws RDFException, Exception {
      this("", "", "");
      }

    /**
     * Parses an RDF/XML packet with an empty base URI and adds no statements of its own. The
     * getters only work if the packet itself contains a typed Container with header and content
     * links.
     */
    public RDFAktMessage(String messagePacket) throws RDFException, Exception {
      super();
      this.read(new StringReader(messagePacket), "");
      }

    public RDFAktMessage(URL sender, URL receiver, String simpleMessage) throws RDFException, Exception {
      this(sender.toString(), receiver.toString(), simpleMessage);
      }

    public RDFAktMessage(String sender, String receiver, String simpleMessage) throws RDFException, Exception {
      super();
      // createResource with a type creates a resource with that rdf:type. get_container and the
      // writer rely on this to find the container later.
      Resource container = this.createResource(AKTVOCAB.Container);
      Resource header    = this.createResource(AKTVOCAB.SimpleHeader);
      Resource content   = this.createResource(AKTVOCAB.SimpleContent);

      container.addProperty(AKTVOCAB.hasHeader, header);
      container.addProperty(AKTVOCAB.hasContent, content);

      header.addProperty(AKTVOCAB.hasSenderURI, sender);
      header.addProperty(AKTVOCAB.hasReceiverURI, receiver);
      content.addProperty(AKTVOCAB.hasSimpleMessage, simpleMessage);

      Calendar calendar = Calendar.getInstance();
      int year   = calendar.get(Calendar.YEAR);
      // Calendar months count from zero, so they are mapped to 1–12 before formatting.
      int month  = map_month(calendar.get(Calendar.MONTH));
      int day    = calendar.get(Calendar.DAY_OF_MONTH);
      int hour   = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int second = calendar.get(Calendar.SECOND);

      // No zero padding is applied: hour 9, minute 5, second 7 gives "9:5:7", and single-digit
      // months and days stay one digit.
      String date = year + "-"  + month + "-" + day;
      String time = hour + ":"  + minute + ":" + second;

      header.addProperty(AKTVOCAB.hasDateString, date);
      header.addProperty(AKTVOCAB.hasTimeString, time);

      // id of the container: sender/date/time/Something
      String id = sender.toString() + "/" + date + "/" + time + "/" + "Something";
      container.addProperty(AKTVOCAB.id, id);
      }

    /**
     * Returns null when the lookup throws RDFException, for example when the header has no
     * receiver property.
     */
    public String get_receiver() {
      try {
        return this.get_header().getProperty(AKTVOCAB.hasReceiverURI).getString();
        }
      catch (RDFException e) {
        return null;
        }
      }

    public String get_sender() {
      try {
        return this.get_header().getProperty(AKTVOCAB.hasSenderURI).getString();
        }
      catch (RDFException e) {
        return null;
        }
      }

    public String get_simple_message() {
      try {
        return this.get_content().getProperty(AKTVOCAB.hasSimpleMessage).getString();
        }
      catch (RDFException e) {
        return null;
        }
      }

    /**
     * Every header or content access passes through here, so each getter and setter runs a fresh
     * query over the model.
     */
    public Resource get_container() throws RDFException {
      ResIterator i = this.listSubjectsWithProperty(RDF.type, AKTVOCAB.Container);
      Resource container = i.next();
      i.close();  
      return container;
      }

    public Resource get_header() throws RDFException {
      return this.get_container().getProperty(AKTVOCAB.hasHeader).getResource();
      }
    
    public Resource get_content() throws RDFException {
      return this.get_container().getProperty(AKTVOCAB.hasContent).getResource();
      }

    /**
     * set changes the object of the existing statement. If the property is absent, getProperty
     * throws, the error is printed to standard output, and nothing is added.
     */
    public void set_receiver(String receiver_uri) {
      try {
        this.get_header().getProperty(AKTVOCAB.hasReceiverURI).set(receiver_uri);
        }
      catch (RDFException e) {
        System.out.println(e.toString());
        }
      }

    public void set_receiver(URL receiver_uri) {
      this.set_receiver(receiver_uri.toString());
      }
  
    public void set_sender(String sender_uri) {
      try {
        this.get_header().getProperty(AKTVOCAB.hasSenderURI).set(sender_uri); 
        }
      catch (RDFException e) {
        System.out.println(e.toString());
        }
      }

    public void set_sender(URL sender_uri) {
      this.set_sender(sender_uri.toString());
      }

    public void set_simple_message(String simple_message) {
      try {
        this.get_content().getProperty(AKTVOCAB.hasSimpleMessage).set(simple_message); 
        }
      catch (RDFException e) {
        System.out.println(e.toString());
        }
      }

/*
-------------------------------------------------------------------------------
    Methods for sending a message follows ...
-------------------------------------------------------------------------------
 */

    public void send() throws Exception, IOException, InterruptedIOException {
      this.send(0);
      }

    public void send(int socketTimeoutMillis) throws Exception, IOException, InterruptedIOException {
      // Builds the URL from the stored receiver string, so that string must be an absolute URL.
      URL receiverUrl = new URL( this.get_receiver() );
      this.send( receiverUrl, socketTimeoutMillis );
      }

    public void send(URL receiverUrl, int socketTimeoutMillis) throws Exception, IOException, InterruptedIOException {
      if ( this.get_receiver() == null ) 
        throw new Exception("Receiver must be specified for an AktMessage to be sent.");

      StringWriter message = new StringWriter();

      this.ugly_write(message);
      message.close();

        HttpRequest httpReq;
        // A URL with an empty path gets "/" appended, so the request line always has a path.
        if ( receiverUrl.getFile().length() == 0 ) {
          String url = receiverUrl.toString() + "/";
          httpReq = new HttpRequest(url); }
        else
          httpReq = new HttpRequest(receiverUrl);
        httpReq.setMethod("POST");

        httpReq.setRequestHeader("Content-Type", "text/xml");

        // The body is written to the request's output stream before connect is called.
        PrintWriter o = new PrintWriter(httpReq.getOutputStream()); 
        o.write(message.toString());
        o.close();

        httpReq.connect();
	
        // The response body is opened and closed without being read. Only the status code that
        // follows decides success.
        BufferedReader readin = new BufferedReader( new InputStreamReader(httpReq.getInputStream()));
        readin.close();
        httpReq.disconnect();
        // Any code other than 200 raises an Exception whose message is the request's status.
        if ( httpReq.getResponseCode() != 200 ) {
          throw new Exception( httpReq.status );
          }
      }

    /**
     * Errors during serialisation are printed by the writer, not thrown, so send can POST a
     * truncated body.
     */
    public void ugly_write(Writer w) {
      AktPrettyWriter apw = new AktPrettyWriter();
      apw.writeMessage(this, w);
      }

    public void pretty_write(Writer w) {
      AktPrettyWriter apw = new AktPrettyWriter();
      apw.prettyWriteMessage(this, w);
      }

    /**
     * Looks up the position of the given constant in a January-to-December table and returns that
     * position plus one: Calendar.MARCH sits at index 2 and yields 3. A value missing from the
     * table throws.
     */
    protected int map_month(int jvm_month) throws Exception {
      int month[] = { Calendar.JANUARY, Calendar.FEBRUARY, Calendar.MARCH, Calendar.APRIL,
                      Calendar.MAY, Calendar.JUNE, Calendar.JULY, Calendar.AUGUST,
                      Calendar.SEPTEMBER, Calendar.OCTOBER, Calendar.NOVEMBER, Calendar.DECEMBER };
      
      for ( int i = 0;  i < month.length; i++)
        if (month[i] == jvm_month)
          return i + 1;
      throw new Exception("Illegal calendar month value");
      }

    }
