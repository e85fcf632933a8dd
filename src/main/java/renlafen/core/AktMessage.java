/*
 * Builds, parses, writes and posts messages in the AKT bus XML layout, where each instance is
 * itself the DOM document of the message. Constructors either parse a complete message or wrap
 * caller content with createDOM. createDOM adds an rdf:RDF root, a container carrying a generated
 * id, a header with date, time and optional sender and receiver URIs, and a content element.
 * Accessors search the tree by qualified element name and read the first text child, while the
 * ugly_write family writes the tree without indentation. send and send_and_receive post that text
 * over HTTP, and send_and_receive turns the reply body into a new message through a String
 * constructor found by reflection; name_space must be filled before createDOM runs.
 */
package renlafen.core;

import com.sun.xml.parser.Parser;
import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;
import com.sun.xml.tree.XmlDocumentBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sunlabs.brazil.util.http.HttpRequest;

/**
 * Being an XmlDocument, every node an instance holds must be created by it or re-owned to it, and
 * its single document element is the rdf:RDF root.
 */
public class AktMessage extends XmlDocument implements AktMessageInterface {

    static String HTTP_VERSION = "1.1";

    /**
     * Maps namespace declaration attribute names to their URIs; createDOM copies every entry onto
     * the root, so initialise_namespace must fill it before any createDOM call.
     */
    protected HashMap name_space = null;

    /**
     * Chunk size, in chars, for each read of an HTTP reply in receive_from_server; it bounds one
     * read, not the length of the reply.
     */
    static final int BUFFER_SIZE = 10240;
    // ----------------------------- generic XML methods

    /**
     * Construct an AktMessage object from a given String representation of an
     * XML document.
     *
     * @param xml an XML String conformed to the AKT bus specification
     * @throws SAXException if the parser is unable to parse the XML document
     * @throws Exception    for all other problems
     */
    public AktMessage(String xml) throws SAXException, Exception {
        // The string is parsed whole, so it must already be a complete message rather than bare
        // content; nothing is wrapped around it.
        this(new InputSource(new StringReader(xml)));
    }

    /**
     * Construct an AktMessage object from a given InputSource of a given
     * XML document.
     *
     * @param source an InputSource of an XML string conformed to the AKT bus specification
     * @throws SAXException if the parser is unable to parse the XML document
     * @throws Exception    for all other problems
     */
    public AktMessage(InputSource source) throws SAXException, Exception {
        super();
        try {
            // Any external entity or DTD reference resolves to empty input, as set up in
            // parse_document.
            XmlDocument xml_doc = parse_document(source);
            Element element = xml_doc.getDocumentElement();
            // The parsed root belongs to the temporary parser document, and re-owning it to this
            // document is what lets appendChild accept it.
            changeNodeOwner(element);
            this.appendChild(element);
            // Runs after the append because this path never calls createDOM; the map is only set
            // here for later use.
            initialise_namespace();
        } catch (IOException io_e) {
            // Only IOException is rewrapped; a SAXException from malformed XML passes through
            // unchanged.
            throw new Exception("ERROR: internal error converting string input source");
        }
    }

    // ----------------------------- methods for AKT bus
    public AktMessage() {
        // Leaves a document with no root element; get_element_node_text then returns null, while
        // get_receiver throws because there is no node to read.
        super();
        initialise_namespace();
    }

    /**
     * Constructor
     *
     * @param sender_uri   the sender's URI and the related local path (default is empty)
     * @param receiver_uri the receiver's URI and an extra property: the local path of the receiver
     * @param parse        <code>true</code>parse the XML document in the String<br>
     *                     <code>false</code>make simple XML content for non-XML String
     * @param my_str       XML or non-XML string to be send to the receiver
     * @throws SAXException if the parser is unable to parse the XML document
     * @throws Exception    for all other problems
     */
    public AktMessage(URL sender_uri, URL receiver_uri, boolean parse,
                      String my_str) throws SAXException, Exception {
        super();
        initialise_namespace();

        // With parse set, the string must be one well-formed element tree whose root becomes the
        // child of renlafen:hasContent; otherwise the string is stored as text and may hold any
        // characters.
        if (parse) {
            try {
                // Get the content as an XML DOM tree
                XmlDocument xml_doc = parse_document(new InputSource(new StringReader(my_str)));
                Element element = xml_doc.getDocumentElement();
                // Change the owner of the content
                changeNodeOwner(element);
                // append this document to existing document
                this.appendChild(createDOM(this, sender_uri, receiver_uri, element));
            } catch (IOException io_e) {
                throw new Exception("ERROR: internal error reading from String");
            }
        } else {
            // make content
            ElementNode simple_content = (ElementNode) this.createElement("renlafen:SimpleContent");
            ElementNode hasSimpleMessage = (ElementNode) this.createElement("renlafen:hasSimpleMessage");
            // make literal parseType: it might contain an illegal XML string
            hasSimpleMessage.setAttribute("rdf:parseType", "Literal");
            // The raw string becomes a single text node; on output escape_write turns a<b into
            // a&lt;b, and parsing that back yields a<b, so get_simple_message returns the original
            // text.
            Text my_text_node = this.createTextNode(my_str);
            simple_content.appendChild(hasSimpleMessage);
            hasSimpleMessage.appendChild(my_text_node);
            // The content becomes renlafen:SimpleContent holding renlafen:hasSimpleMessage holding the
            // text, which get_simple_message finds by element name.
            this.appendChild(createDOM(this, sender_uri, receiver_uri, simple_content));
        }
    }

    /**
     * Constructor
     *
     * @param sender_uri   the sender's URI and the related local path (default is empty)
     * @param receiver_uri the receiver's URI and an extra property: the local path of the receiver
     * @param content      a DOM tree of XML Element Node that contains valid XML elements
     * @throws MalformedURLException is bad URI supplied
     * @throws Exception             for other problems
     */
    public AktMessage(URL sender_uri, URL receiver_uri, Node content)
            throws MalformedURLException, Exception {
        super();
        // the name spaces must be known before the DOM tree is built
        initialise_namespace();
        // content may come from another document; it is re-owned to this one before createDOM
        // appends it.
        changeNodeOwner(content);
        this.appendChild(createDOM(this, sender_uri, receiver_uri, content));
    }

    /**
     * Constructor
     *
     * @param sender_uri   the sender's URI and the related local path (default is empty)
     * @param receiver_uri the receiver's URI and an extra property: the local path of the receiver
     * @param xml_string   a String that is sent as simple content (it is not parsed)
     * @throws SAXException if the parser is unable to parse the XML document
     * @throws Exception    for all other problems
     */
    public AktMessage(URL sender_uri, URL receiver_uri,
                      String xml_string) throws SAXException, Exception {
        // Always takes the unparsed path: the string is wrapped as simple text content even when
        // it is valid XML.
        this(sender_uri, receiver_uri, false, xml_string);
    }

    /**
     * Constructor
     *
     * @param sender_uri   the sender's URI and the related local path (default is empty)
     * @param receiver_uri the receiver's URI and an extra property: the local path of the receiver
     * @param xml_string   a String that is sent as simple content (it is not parsed)
     * @throws SAXException if the parser is unable to parse the XML document
     * @throws Exception    for all other problems
     */
    public AktMessage(String sender_uri, String receiver_uri,
                      String xml_string) throws MalformedURLException, SAXException, Exception {
        // Both strings go through new URL, so malformed text throws MalformedURLException before
        // any DOM work; createDOM later rejects any protocol other than http.
        this(new URL(sender_uri), new URL(receiver_uri), xml_string);
    }

    /**
     * Return a DOM tree that follows the AKT bus specification
     * <pre>
     * The AKT bus header ("renlafen:SimpleHeader") consists of the following items:
     * 1) date string
     * 2) time string
     * 3) sender URI (optional)
     * 4) receiver URI (optional)
     *
     * Date string and time string will generate an identifier for the AktMessage
     * object, which is the sender's URI appended by the date string (yyyy-mm-dd),
     * time string (hh:mm:ss), and a random number (currently it is a static string
     * called "Something").
     *
     * Currently this method does not check illegal XML Element names.
     * </pre>
     *
     * @param document     the XmlDocument for which an AktMessage is being constructed
     * @param sender_url   the sender's URI associated with a local path
     * @param receiver_url the receiver's URI associated with a local path
     * @param content      one or more valid XML DOM Elements. For more than one
     *                     Elements, tree it as a String of a fragment of XML documant.
     * @return if everything is fine, return a DOM tree that follows the AKT bus specification
     * @throws Exception for bad settings
     */
    public Node createDOM(XmlDocument document,
                          URL sender_url, URL receiver_url,
                          Node content) throws MalformedURLException, Exception {
        // my_date and my_time repeat the strings put into the header text nodes, so the id built
        // below matches the header exactly.
        String my_date = null;
        String my_time = null;

        // root's children
        ElementNode root = (ElementNode) document.createElement("rdf:RDF");
        ElementNode aktContainer = (ElementNode) document.createElement("renlafen:Container");

        // renlafen:Container's children
        ElementNode aktHeader = (ElementNode) document.createElement("renlafen:hasHeader");
        ElementNode aktContent = (ElementNode) document.createElement("renlafen:hasContent");

        // renlafen:Header's children
        ElementNode aktSimpleHeader = (ElementNode) document.createElement("renlafen:SimpleHeader");

        // renlafen:SimpleHeader's children
        ElementNode aktDate = (ElementNode) document.createElement("renlafen:hasDateString");
        ElementNode aktTime = (ElementNode) document.createElement("renlafen:hasTimeString");

        // other elements
        Text date_text = null;
        Text time_text = null;

        // get current calendar time
        Calendar rightNow = Calendar.getInstance();
        int year = rightNow.get(Calendar.YEAR);
        // Calendar months run from 0; map_month shifts them to 1 through 12.
        int month = map_month(rightNow.get(Calendar.MONTH));
        int day = rightNow.get(Calendar.DATE);
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int minute = rightNow.get(Calendar.MINUTE);
        int second = rightNow.get(Calendar.SECOND);

        // No zero padding is added: month 3 and day 5 print as 3 and 5, and 9 hours 4 minutes 7
        // seconds print as 9:4:7, so field widths vary.
        my_date = year + "-" + month + "-" + day;
        my_time = hour + ":" + minute + ":" + second;
        date_text = document.createTextNode(year + "-" + month + "-" + day);
        time_text = document.createTextNode(hour + ":" + minute + ":" + second);

        // build the AKT bus header
        root.appendChild(aktContainer);

        aktContainer.appendChild(aktHeader);
        aktContainer.appendChild(aktContent);

        aktHeader.appendChild(aktSimpleHeader);

        aktSimpleHeader.appendChild(aktDate);
        aktSimpleHeader.appendChild(aktTime);

        // build a unique id for this AktMessage
        String my_id;
        String my_number = "Something"; // meaningless number

        aktDate.appendChild(date_text);
        aktTime.appendChild(time_text);

        // Append sender uri to header if it is not empty
        if (sender_url != null) {
            // The protocol check ignores case, so HTTP and http both pass; any other protocol
            // throws before the sender element is added.
            if (!sender_url.getProtocol().equalsIgnoreCase("http")) {
                throw new MalformedURLException("ERROR: only HTTP is supported");
            }
            ElementNode aktSender = (ElementNode) document.createElement("renlafen:hasSenderURI");
            Text sender_url_text = document.createTextNode(sender_url.toString());
            aktSimpleHeader.appendChild(aktSender);
            aktSender.appendChild(sender_url_text);
        }

        // Append receiver uri to header if it is not empty
        if (receiver_url != null) {
            // Same rule as for the sender; send later posts to this receiver URI.
            if (!receiver_url.getProtocol().equalsIgnoreCase("http")) {
                throw new MalformedURLException("ERROR: only HTTP is supported");
            }
            ElementNode aktReceiver = (ElementNode) document.createElement("renlafen:hasReceiverURI");
            Text receiver_url_text = document.createTextNode(receiver_url.toString());
            aktSimpleHeader.appendChild(aktReceiver);
            aktReceiver.appendChild(receiver_url_text);
        }

        // Append content to the document
        aktContent.appendChild(content);

        // initialise XMLDocument
        try {
            // Each entry becomes a namespace declaration attribute on rdf:RDF; HashMap iteration
            // means their order in the output is not fixed.
            Set<String> keys = name_space.keySet();
            for (String key : keys) {
                root.setAttribute(key, (String) name_space.get(key));
            }
        } catch (NullPointerException e) {
            // A null name_space, meaning createDOM ran before initialise_namespace, surfaces as
            // this exception.
            throw new Exception("Internal error: XML name space not defined");
        }

        // build unique id
        if (sender_url != null) {
            // The id joins sender URI, date, time and the fixed string Something with slashes, for
            // example S/Y-3-5/9:4:7/Something, so two messages from one sender in the same second
            // get the same id.
            my_id = (sender_url.toString()) + "/"
                    + my_date + "/"
                    + my_time + "/"
                    + my_number;
        } else {
            // Without a sender the id starts with the literal prefix piggypacked instead of a URI.
            my_id = "piggypacked/"
                    + my_date + "/"
                    + my_time + "/"
                    + my_number;
        }
        // The id is stored on renlafen:Container, not on the rdf:RDF root.
        aktContainer.setAttribute("renlafen:id", my_id);
        return root;
    }

    /**
     * Return the first Element node whose name is matched from given parameter.
     * The method searches all the descendants of the document root.
     *
     * @param name the target Node name to be found
     * @return if found, return the Element node; if not found, return null
     */
    public ElementNode find_element_node(String name) {
        // The search starts at the document element, so a document without one yields null instead
        // of throwing.
        Node root = this.getDocumentElement();
        if (root == null) {
            return null;
        }
        if (root.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        } else {
            return find_element_node((ElementNode) root, name);
        }
    }

    /**
     * Return the Element node whose name is matched from given parameter.
     * The method search all the descendants of the given Node.
     *
     * @param target the target Node to be found
     * @param name   the target Node name to be found
     * @return if found, return the Element node; if not found, return null
     */
    public ElementNode find_element_node(ElementNode target, String name) {
        // Depth-first pre-order search: the node itself is tested before its children, and
        // children left to right, so the first match in document order wins; names are compared
        // exactly, prefix included.
        if (target == null) {
            return null;
        }
        if (target.getNodeName().equals(name)) {
            return target;
        }
        // Only element children are descended into; text, comments and other node types are
        // skipped.
        for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                ElementNode return_node = find_element_node((ElementNode) n, name);
                if (return_node != null) {
                    return return_node;
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        return null;
    }

    /**
     * Retrieve all XML DOM trees under a given Node in String representation.
     * References are not converted and illegal characters (like '<', '>', '&')
     * are converted to XML entities.
     *
     * @param root Node for which all its children are retrieved.
     * @return a String representation of XML trees contained in a Node.
     */
    public String get_subtree_text(Node root) {
        // Entity references are written back as &name; rather than replaced by their characters.
        return get_subtree_text(root, false);
    }

    /**
     * Retrieve all XML DOM trees under a given Node in String representation.
     * Illegal characters (like '<', '>', '&') are converted to XML entities.
     *
     * @param root                  Node for which all its children are retrieved.
     * @param translate_referrences <code>true</code>convert XML references to characters<br>
     *                              <code>false</code>leave as they are
     * @return a String representation of XML trees contained in a Node.
     */
    public String get_subtree_text(Node root, boolean translate_referrences) {
        // Only the children are written, not root's own tags, so for <a>x<b/></a> the result is
        // x<b></b>.
        StringWriter sw = new StringWriter();
        Node cp = root.getFirstChild();

        try {
            while (cp != null) {
                ugly_write_tree(sw, cp, translate_referrences);
                cp = cp.getNextSibling();
            }
            sw.close();
        } catch (IOException e) {
            // A write failure is reported on standard error and turned into a null result rather
            // than an exception.
            System.err.println(e.toString());
            return null;
        }

        return sw.toString();
    }

    /**
     * Return the first child of an Element node.
     *
     * @param target    the target Element Node for which the first child is found
     * @param node_type the type of Node that is looked for
     * @return if found, return the specified-type Node; if not, return null
     * @throws Exception if any problems
     **/
    public Node get_first_child_node(ElementNode target, int node_type) throws Exception {
        // A null name accepts any child of the requested type.
        return get_first_child_node(target, null, node_type);
    }

    /**
     * Return the first child of an Element node, and this child contains
     * a particular name.
     *
     * @param target    the target Element Node for which the first child is found
     * @param name      the name of the child that is looked for
     * @param node_type the type of Node that is looked for
     * @return if found, return the specified-type Node; if not, return null
     * @throws Exception if any problems
     **/
    public Node get_first_child_node(ElementNode target, String name,
                                     int node_type) throws Exception {
        // Only direct children are scanned, not deeper descendants; a null target throws
        // NullPointerException, which callers such as get_element_node_text and get_sender catch.
        Node n = target.getFirstChild();
        // search for the first child
        while (n != null) {
            // node_type is a Node type constant such as Node.TEXT_NODE; for a named search both
            // the type and the exact name must match.
            if (n.getNodeType() == node_type) {
                if (name == null) {
                    return n;
                } else if (n.getNodeName().equals(name)) {
                    return n;
                }
            }
            n = n.getNextSibling();
        }
        return null;
    }

    /**
     * Return the next sibling of an Element node.
     *
     * @param target    the target Element Node for which a sibling of it is found
     * @param node_type the type of Node that is looked for
     * @return if found, return the specified-type Node; if not, return null
     * @throws Exception if anything goes wrong
     **/
    public Node get_next_sibling_node(ElementNode target, int node_type) throws Exception {
        return get_next_sibling_node(target, null, node_type);
    }

    /**
     * Return the sibling of an Element node, and this sibling contains
     * a particular name.
     *
     * @param target    the target Element Node for which a sibling of it is found
     * @param name      the name of the child that is looked for
     * @param node_type the type of Node that is looked for
     * @return if found, return the specified-type Node; if not, return null
     * @throws Exception if anything goes wrong
     **/
    public Node get_next_sibling_node(ElementNode target, String name,
                                      int node_type) throws Exception {
        // Scanning begins after target, so target itself is never returned even when it matches.
        Node n = target.getNextSibling();

        // search for next sibling
        while (n != null) {
            if (n.getNodeType() == node_type) {
                if (name == null) {
                    return n;
                } else if (n.getNodeName().equals(name)) {
                    return n;
                }
            }
            n = n.getNextSibling();
        }
        return null;
    }

    /**
     * Return the value of the node, which is the only child of a given node name.
     *
     * @param node_name the node name under which the value is found
     * @return if found, return the value of the node; if not, return null
     */
    public String get_element_node_text(String node_name) {
        try {
            // A root that is not an ElementNode makes this cast fail, and like every other failure
            // here that becomes null.
            ElementNode root = (ElementNode) this.getDocumentElement();
            return get_element_node_text(root, node_name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Return the value of the node, which is the only child of an element node.
     *
     * @param start     the node under which the node named "node_name" is located
     * @param node_name the node name under which the value is found
     * @return if found, return the value of the first child in the require node; if not, return null
     * @throws Exception if anything goes wrong
     */
    public String get_element_node_text(ElementNode start,
                                        String node_name) throws Exception {
        try {
            // first find the Node
            ElementNode node_of_interest = find_element_node(start, node_name);
            // now find the first TEXT_NODE of the Node (if any)
            return get_first_child_node(node_of_interest, Node.TEXT_NODE).getNodeValue();
        } catch (Exception e) {
            // if any problems
            return null;
        }
    }

    /**
     * Return the sender of this AktMessage object.
     *
     * @return if found, return the String of sender's URL; if not, return null
     */
    public String get_sender() throws MalformedURLException, Exception {
        try {
            // A missing hasSenderURI element, a missing text child or text that new URL rejects
            // all end in null through the catch; send_and_receive relies on that null meaning no
            // sender.
            Node sender_node = get_first_child_node(
                    find_element_node("renlafen:hasSenderURI"), Node.TEXT_NODE);
            String sender = sender_node.getNodeValue();
            // check if this is qualified Sender's URL
            new URL(sender);
            return sender;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Return the receiver of this AktMessage object.
     *
     * @return the String of receiver's URL
     */
    public String get_receiver() throws MalformedURLException, Exception {
        // Unlike get_sender there is no catch: a missing element or text throws
        // NullPointerException, and an invalid URI throws MalformedURLException to the caller.
        Node receiver_node = get_first_child_node(
                find_element_node("renlafen:hasReceiverURI"), Node.TEXT_NODE);
        String receiver = receiver_node.getNodeValue();
        // check if this is qualified Receiver's URL
        new URL(receiver);
        return receiver;
    }

    /**
     * Return the String message for simple message. This method is
     * only useful when the message is created using one of the constructors
     * which allows entering a String.
     *
     * @return the String of simple message
     */
    public String get_simple_message() throws Exception {
            // Takes the first hasSimpleMessage anywhere in the tree, which exists for messages
            // built from an unparsed string; when it is missing this throws.
            Node message = get_first_child_node(
                    find_element_node("renlafen:hasSimpleMessage"), Node.TEXT_NODE);
            return message.getNodeValue();
    }

    /**
     * Does nothing yet.
     */
    public void set_receiver(String sender) {
    }

    /**
     * Does nothing yet.
     */
    public void set_receiver(URL sender) {
    }

    /**
     * Does nothing yet.
     */
    public void set_sender(String sender) {
    }

    /**
     * Does nothing yet.
     */
    public void set_sender(URL sender) {
    }

    /**
     * Does nothing yet.
     */
    public void set_simple_message(String message) {
    }

    /**
     * Send this AktMessage object to its destination. Throws an exception
     * unless the server responded a HTTP 200 OK message.
     *
     * @throws Exception              for general errors
     * @throws IOException            for I/O errors
     * @throws InterruptedIOException if the operation is timed out
     */
    public void send() throws Exception, IOException, InterruptedIOException {
        // Zero is passed as the timeout value.
        send(0);
    }

    /**
     * Send this AktMessage object to its destination. Throws an exception
     * unless the server responded a HTTP 200 OK message.
     *
     * @throws Exception              for general errors
     * @throws IOException            for I/O errors
     * @throws InterruptedIOException if the operation is timed out
     */
    public void send(int timeout) throws Exception, IOException, InterruptedIOException {
        // The destination comes from the message's own header, so a message without a receiver URI
        // throws here.
        URL receiver = new URL(get_receiver());

        send(receiver, timeout);
    }

    /**
     * Send this AktMessage object to its destination. Throws an exception
     * unless the server responded a HTTP 200 OK message.
     *
     * @throws Exception              for general errors
     * @throws IOException            for I/O errors
     * @throws InterruptedIOException if the operation is timed out
     */
    public void send(URL receiver, int timeout) throws Exception, IOException, InterruptedIOException {

        // check if there is receiver for this message
        if (get_receiver() == null) {
            throw new Exception("Receiver must be specified for an AktMessage to be sent.");
        }

        // Convert the AktMessage to String stream
        StringWriter message_sw = new StringWriter();

        // write out the whole message according to XML spec
        this.ugly_write(message_sw);
        message_sw.close();

        // Create the HTTP request
        HttpRequest request;
        // An empty path, as in a receiver URI that is just scheme, host and port, gets a trailing
        // slash so the request names the root path.
        if (receiver.getFile().length() == 0) {
            request = new HttpRequest(receiver.toString() + "/");
        } else {
            request = new HttpRequest(receiver);
        }

        // Use POST method
        request.setMethod("POST");
        // The body is the written message with its XML declaration but no encoding attribute,
        // because a StringWriter is not an OutputStreamWriter.
        request.setRequestHeader("Content-Type", "text/xml");

        // retrieve output stream and write the whole page to it
        // send request but not response yet
        PrintWriter out = new PrintWriter(request.getOutputStream());
        // The whole body is written and the stream closed before connect, so the request is
        // complete before the response is opened.
        out.write(message_sw.toString());
        out.close();

        // get response
        request.connect();
        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
        in.close();
        request.disconnect();

        // The status is checked only after the connection is released; any code other than 200
        // throws with the status text as message.
        if (request.getResponseCode() != 200) {
            throw new Exception(request.status);
        }
    }

    /**
     * Simulate sending to the receiver and waiting for response from the receiver.
     * Return the response received from the receiver.
     *
     * @return an AktMessageInterface object from the receiver, null for no message
     * @throws MalformedURLException  is bad URI supplied
     * @throws IOException            for I/O errors
     * @throws InterruptedIOException if the operation is timed out
     * @throws Exception              for general errors
     */
    public AktMessageInterface send_and_receive()
            throws IOException, InterruptedIOException,
            MalformedURLException, Exception {
        // Uses the header's receiver, a zero timeout and this object's own class for the reply.
        return send_and_receive(null, 0, null);
    }

    /**
     * Posts this message and builds the reply as an instance of msg_class, which must implement
     * AktMessageInterface and have a public constructor taking one String.
     */
    public AktMessageInterface send_and_receive(URL receiver, int timeout, Class msg_class)
            throws IOException, InterruptedIOException,
            MalformedURLException, Exception {
        // A null receiver falls back to the receiver URI in the header.
        if (receiver == null) {
            receiver = new URL(get_receiver());
        }
        if (timeout < 0) {
            timeout = 0;
        }
        if (msg_class == null) {
            // Defaults to the runtime class, so a subclass receives replies of its own type.
            msg_class = this.getClass();
        }

        // check if the sender is not empty
        if (get_sender() != null) {
            // Only messages without a valid sender URI may be sent this way; get_sender returns
            // null both for a missing and for a malformed sender.
            throw new Exception("sender URI is NOT null. Better use 'send' instead of 'send_and_receive'.");
        }

        // Convert the AktMessage to String stream
        StringWriter message_sw = new StringWriter();

        // write out the whole message according to XML spec
        ugly_write(message_sw);
        message_sw.close();

        // Create the HTTP request
        HttpRequest request;
        if (receiver.getFile().length() == 0) {
            request = new HttpRequest(receiver.toString() + "/");
        } else {
            request = new HttpRequest(receiver);
        }

        // Use POST method
        request.setMethod("POST");
        request.setRequestHeader("Content-Type", "text/xml");

        // retrieve output stream and write the whole page to it
        PrintWriter out = new PrintWriter(request.getOutputStream());
        out.write(message_sw.toString());
        out.close();

        // get response and close connection
        // retrieve the receiver's response
        request.connect();
        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
        // The reply is read and parsed before the status check, so a non-200 reply whose body is
        // not a valid message fails while parsing.
        AktMessageInterface message;
        try {
            message = receive_from_server(in, msg_class);
        } finally {
            in.close();
            request.disconnect();
        }

        if (request.getResponseCode() != 200) {
            throw new Exception(request.status);
        }

        return message;
    }

    private AktMessageInterface receive_from_server(BufferedReader in, Class msg_class)
            throws Exception, IOException, InterruptedIOException {

        // read the response
        String responseStr = "";
        char[] buffer = new char[BUFFER_SIZE];
        // Reads until read reports end of stream with -1; each chunk of up to BUFFER_SIZE chars is
        // appended, so a 25000-char reply takes at least three reads before the last one.
        int count = in.read(buffer, 0, BUFFER_SIZE);
        while (count > 0) {
            responseStr += new String(buffer, 0, count);
            count = in.read(buffer, 0, BUFFER_SIZE);
        }

        // create an appropriated AktMessage instance according to given class
        Class[] entry = new Class[1];
        Object[] arg = new Object[1];
        // Picks the public constructor with a single String parameter; a class without one throws
        // NoSuchMethodException.
        entry[0] = String.class;
        arg[0] = responseStr;

        // decide which AktMessage it should be
        return (AktMessageInterface) msg_class.getConstructor(entry).newInstance(arg);
    }

    // ------------------------------ generic writing methods

    /**
     * For message sending. It writes out an unindented version of XML document.
     * This method is the same as "ugly_write(System.out, false)".
     *
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write() throws IOException {
        // Writes to System.out without translating entity references.
        ugly_write(false);
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * This method is the same as "ugly_write(System.out, translate)".
     *
     * @param translate Whether translate entity or character references
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write(boolean translate) throws IOException {
        ugly_write(System.out, translate);
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * This method is the same as "ugly_write(os, false)".
     *
     * @param os OuputStream to be written
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write(OutputStream os) throws IOException {
        ugly_write(os, false);
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * This method is the same as "ugly_write(new BufferedWriter(new OutputStreamWriter(os, "UTF8")), "UTF8", translate)".
     *
     * @param os OuputStream to be written
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write(OutputStream os, boolean translate) throws IOException {
        // The BufferedWriter wrapper hides the OutputStreamWriter, so the name UTF8 is passed here
        // directly and is not mapped by my_java2std.
        ugly_write(new BufferedWriter(new OutputStreamWriter(os, "UTF8")), "UTF8", translate);
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * This method is the same as "ugly_write(writer, false)".
     *
     * @param writer Writer to be written
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write(Writer writer) throws IOException {
        ugly_write(writer, false);
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * The encoding is only given in the XML header if the writer is an OutputStreamWriter.
     *
     * @param writer Writer to be written
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write(Writer writer, boolean translate) throws IOException {
        // Only a writer that is itself an OutputStreamWriter reveals its encoding; wrappers such
        // as BufferedWriter, and StringWriter, take the other branch.
        if (writer instanceof OutputStreamWriter) {
            // If the writer has a java encoding name specified,
            // specify the corresponding standard encoding name
            // in the XML header
            String enc = ((OutputStreamWriter) writer).getEncoding();
            // Converts the Java encoding name, for example UTF8 to UTF-8, into the name written in
            // the XML declaration.
            enc = my_java2std(enc);
            ugly_write(writer, enc, translate);
        } else {
            // We can't tell what encoding was used to write to
            // the writer, so we won't put a standard encoding
            // name in the XML header (which is optional).
            // Any standard encoding requires the use of that
            // encoding, and we can't be sure that it was used.
            ugly_write(writer, null, translate);
        }
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * If a standard encoding is specified, then the XML header is changed accordingly.
     *
     * @param writer  Writer to be written
     * @param std_enc the standard encoding name
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write(Writer writer, String std_enc) throws IOException {
        // Entity references are kept as &name; in this form.
        ugly_write(writer, std_enc, false);
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * If a standard encoding is specified, then the XML header is changed accordingly.
     *
     * @param writer  Writer to be written
     * @param std_enc the standard encoding name
     * @throws IOException if there is any problems in writing the document
     */
    public void ugly_write(Writer writer, String std_enc, boolean translate) throws IOException {
        // Write the XML header
        writer.write("<?xml version=\"1.0\"");
        // With null the declaration has no encoding attribute, which XML permits.
        if (std_enc != null) {
            writer.write(" encoding=\"");
            writer.write(std_enc);
            writer.write("\"");
        }
        // No newline follows the declaration, and no whitespace is added between elements anywhere
        // in the output.
        writer.write("?>");

        // write the tree, begin with document root
        Node root = getDocumentElement();
        // An empty document writes only the declaration, since ugly_write_tree returns at once on
        // null.
        ugly_write_tree(writer, root, translate);
        // The writer is flushed but not closed; the caller keeps ownership of it.
        writer.flush();
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * This method is called by ugly_write().
     *
     * @param writer Writer to be written
     * @param root   the document root which the XML document start from
     */
    private void ugly_write_tree(Writer writer, Node root) throws IOException {
        ugly_write_tree(writer, root, false);
    }

    /**
     * For message sending. It writes out an unindented version of XML document.
     * This method is called by ugly_write().
     *
     * @param writer                Writer to be written
     * @param translate_referrences Whether translate entity or character references
     * @param root                  the document root which the XML document start from
     */
    private void ugly_write_tree(Writer writer, Node root, boolean translate_referrences) throws IOException {

        if (root == null) {
            return;
        }

        Node child;

        switch (root.getNodeType()) {
            case Node.ELEMENT_NODE:
                // Attributes are written through the ATTRIBUTE_NODE case below, each starting with
                // a space.
                writer.write("<" + root.getNodeName());
                // for all the attributes
                NamedNodeMap attrs = root.getAttributes();
                if (attrs != null) {
                    for (int i = 0; i < attrs.getLength(); i++) {
                        ugly_write_tree(writer, attrs.item(i), translate_referrences);
                    }
                }
                writer.write(">");

                // for all its children
                child = root.getFirstChild();
                while (child != null) {
                    // recursive call
                    ugly_write_tree(writer, child, translate_referrences);
                    child = child.getNextSibling();
                }

                // An end tag is always written, so an empty element comes out as <a></a>, never
                // <a/>.
                writer.write("</" + root.getNodeName() + ">");
                break;
            case Node.ATTRIBUTE_NODE:
                // Attribute values are escaped, so a value a"b is written as a&quot;b inside the
                // double quotes.
                writer.write(" " + root.getNodeName() + "=\"");
                // Convert illegal XML characters before writing
                escape_write(writer, root.getNodeValue());
                writer.write("\"");
                break;
            case Node.TEXT_NODE:
                // Convert illegal XML characters before writing
                escape_write(writer, root.getNodeValue());
                break;
            case Node.CDATA_SECTION_NODE:
                // CDATA content is escaped and written as ordinary text, so the CDATA markers are
                // not kept while the parsed text stays the same.
                escape_write(writer, root.getNodeValue());
                break;
            case Node.ENTITY_REFERENCE_NODE:
                // With translation the five predefined references become bare characters written
                // without escaping, so &lt; yields a plain <; without it the reference is kept as
                // &name;.
                if (translate_referrences)
                    writer.write(translate_entity_reference(root.getNodeName()));
                else
                    writer.write("&" + root.getNodeName() + ";");
                break;
            case Node.COMMENT_NODE:
                // Comment text is written as is, without escaping.
                writer.write("<!--" + root.getNodeValue() + "-->");
                break;
            default:
                // Any other type, such as a processing instruction, puts this marker text into the
                // output in place of its content.
                writer.write("***WARNING:unknown Node type***");
        }
    }

    // ------------------------------ helper methods
    private static XmlDocument parse_document(InputSource source) throws IOException, SAXException {
        // The builder collects the DOM while the parser drives it, so the builder is attached
        // before parse runs.
        XmlDocumentBuilder builder = new XmlDocumentBuilder();
        Parser parser = new Parser();
        builder.setParser(parser);
        // Every external entity and DTD reference resolves to an empty source, so their contents
        // add nothing to the document.
        parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        parser.parse(source);
        // Returns a separate document whose root callers re-own with changeNodeOwner before
        // attaching it to a message.
        return builder.getDocument();
    }

    /**
     * Maps Java encoding names to standard ones: ISO8859_1 becomes ISO-8859-1 by keeping the text
     * after the 8-char prefix, and 8859_2 becomes ISO-8859-2 after the 5-char prefix; every name
     * starting with Unicode maps to UTF-16, and unknown names are returned unchanged.
     */
    private String my_java2std(String enc) {
        String std_enc;
        if (enc == null)
            return null;

        // Any standard encoding name is acceptable.
        if (enc.startsWith("ISO8859_")) {
            std_enc = "ISO-8859-" + enc.substring(8);
        } else if (enc.startsWith("8859_")) {
            std_enc = "ISO-8859-" + enc.substring(5);
        } else if ("ASCII7".equalsIgnoreCase(enc) || "ASCII".equalsIgnoreCase(enc)) {
            std_enc = "US-ASCII";
        } else if ("UTF8".equalsIgnoreCase(enc)) {
            std_enc = "UTF-8";
        } else if (enc.startsWith("Unicode")) {
            std_enc = "UTF-16";
        } else if ("SJIS".equalsIgnoreCase(enc)) {
            std_enc = "Shift_JIS";
        } else if ("JIS".equalsIgnoreCase(enc)) {
            std_enc = "ISO-2022-JP";
        } else if ("EUCJIS".equalsIgnoreCase(enc)) {
            std_enc = "EUC-JP";
        } else {
            std_enc = enc;
        }
        return std_enc;
    }

    // ----------------------------- Node type methods --------------

    /**
     * For checking document structure.
     * It prints most of Node types.
     *
     * @param root root node
     */
    public void print_tree_type(Node root) {
        Node child;

        if (root == null) {
            return;
        }

        // Pre-order: a node's type is printed before its children; attributes are not children, so
        // they are never printed.
        print_node_type(root);

        // for all its children
        child = root.getFirstChild();
        while (child != null) {
            // recursive call
            print_tree_type(child);
            child = child.getNextSibling();
        }
    }

    /**
     * For checking document structure.
     * This method is called by print_tree_type(Node root).
     * It prints the node type of the node given.
     *
     * @param root the node for which its node type will be printed
     */
    public static void print_node_type(Node root) {
        // Prints one line per node on System.out; being static, it needs no message instance.
        switch (root.getNodeType()) {
            case Node.ELEMENT_NODE:
                System.out.println("ELEMENT_NODE");
                break;
            case Node.ATTRIBUTE_NODE:
                System.out.println("ATTRIBUTE_NODE");
                break;
            case Node.TEXT_NODE:
                System.out.println("TEXT_NODE");
                break;
            case Node.CDATA_SECTION_NODE:
                System.out.println("CDATA_SECTION_NODE");
                break;
            case Node.ENTITY_REFERENCE_NODE:
                System.out.println("ENTITY_REFERENCE_NODE");
                break;
            case Node.ENTITY_NODE:
                System.out.println("ENTITY_NODE");
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                System.out.println("PROCESSING_INSTRUCTION_NODE");
                break;
            case Node.COMMENT_NODE:
                System.out.println("COMMENT_NODE");
                break;
            case Node.DOCUMENT_NODE:
                System.out.println("DOCUMENT_NODE");
                break;
            case Node.DOCUMENT_TYPE_NODE:
                System.out.println("DOCUMENT_TYPE_NODE");
                break;
            case Node.DOCUMENT_FRAGMENT_NODE:
                System.out.println("DOCUMENT_FRAGMENT_NODE");
                break;
            case Node.NOTATION_NODE:
                System.out.println("NOTATION_NODE");
                break;
            default:
                System.out.println("***UNKNOWN***");
        }
    }

    /**
     * <code>Calendar</code>.MONTH starts from 0 rather than 1 for each month. This method
     * maps the value to 1-12 for easier typing and understanding.
     *
     * @param jvm_month the month number returned from Calendar.get([MONTH])
     * @return month in 1-12 value
     */
    private int map_month(int jvm_month) throws Exception {
        // Lists the Calendar month constants in order, so the index of a match plus one is the
        // month number; Calendar.MARCH is found at index 2 and yields 3.
        int numeric[] = new int[]{Calendar.JANUARY,
                Calendar.FEBRUARY,
                Calendar.MARCH,
                Calendar.APRIL,
                Calendar.MAY,
                Calendar.JUNE,
                Calendar.JULY,
                Calendar.AUGUST,
                Calendar.SEPTEMBER,
                Calendar.OCTOBER,
                Calendar.NOVEMBER,
                Calendar.DECEMBER};

        for (int i = 0; i < numeric.length; i++) {
            if (numeric[i] == jvm_month) {
                return (i + 1);
            }
        }

        // Any other value, such as Calendar.UNDECIMBER, throws, which makes createDOM fail.
        throw new Exception("Illegal calendar month value");
    }

    /**
     * Writes a String representation, with illegal XML character converted to their XML references.
     *
     * @param writer destination writer
     * @param str    string to be converted
     * @throws IOException if there is any problems in writing the document
     */
    private void escape_write(Writer writer, String str) throws IOException {
        // str must not be null; every char is copied except the five markup characters, so a&b<c
        // becomes a&amp;b&lt;c.
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case '<':
                    writer.write("&lt;");
                    break;
                case '>':
                    writer.write("&gt;");
                    break;
                case '\"':
                    writer.write("&quot;");
                    break;
                case '&':
                    writer.write("&amp;");
                    break;
                case '\'':
                    writer.write("&apos;");
                    break;
                default:
                    writer.write(str.charAt(i));
            }
        }
    }

    /**
     * Returns the character for a predefined XML entity reference name.
     *
     * @param name entity of character reference name
     */
    private String translate_entity_reference(String name) {
        // Only the five predefined entity names are known, matched ignoring case; any other name
        // puts warning text into the output.
        if (name == null)
            return null;

        // convert entity reference to characters
        if (name.equalsIgnoreCase("amp"))
            return "&";
        else if (name.equalsIgnoreCase("gt"))
            return ">";
        else if (name.equalsIgnoreCase("lt"))
            return "<";
        else if (name.equalsIgnoreCase("apos"))
            return "'";
        else if (name.equalsIgnoreCase("quot"))
            return "\"";
        else
            return "***WARNING: unknown entity reference***";
    }

    /**
     * Register namespace references for various XML namespaces.
     */
    protected void initialise_namespace() {
        // A new map replaces any earlier one on each call; its three declarations cover the rdf,
        // rdfs and renlafen prefixes used in element and attribute names.
        name_space = new HashMap();
        name_space.put("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        name_space.put("xmlns:rdfs", "http://www.w3.org/2000/01/rdf-schema#");
        name_space.put("xmlns:renlafen", "http://renlafen.example/akt/renlafen.xml#");
    }

}
