/*
 * Exercises AktMessage as a DOM document: building it from a sender, a receiver and text or
 * content, writing it with ugly_write, and parsing the written text back. The tests also pin which
 * URIs the constructors accept, how the node search helpers walk the tree, how malformed XML and
 * external entities are handled, and what encoding the writers declare. Each test builds its own
 * messages, so the tests share only the two URI constants and the write helper.
 */
package renlafen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.xml.tree.ElementNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AktMessageTest {

    static final String SENDER = "http://localhost/a";
    static final String RECEIVER = "http://localhost:8080/b";

    /**
     * Writes the message into a string and passes translate through. The last test shows its
     * effect: an entity reference to lt is written as a bare < when translate is true and as &lt;
     * when it is false.
     */
    static String write(AktMessage message, boolean translate) throws Exception {
        StringWriter out = new StringWriter();
        message.ugly_write(out, translate);
        return out.toString();
    }

    @Test
    public void plainTextMessageIsBuiltWrittenAndParsedBack() throws Exception {
        AktMessage message = new AktMessage(SENDER, RECEIVER, "a<b & c");
        assertEquals(SENDER, message.get_sender());
        assertEquals(RECEIVER, message.get_receiver());
        assertEquals("a<b & c", message.get_simple_message());
        // Date and time are filled in when the message is built, so only their shape is checked:
        // digits joined by hyphens for the date and by colons for the time.
        assertTrue(message.get_element_node_text("renlafen:hasDateString").matches("\\d+-\\d+-\\d+"));
        assertTrue(message.get_element_node_text("renlafen:hasTimeString").matches("\\d+:\\d+:\\d+"));
        // The container id must start with the sender URI followed by a slash; what comes after
        // the slash is not checked.
        assertTrue(message.find_element_node("renlafen:Container").getAttribute("renlafen:id").startsWith(SENDER + "/"));

        String written = write(message, false);
        assertTrue(written.startsWith("<?xml version=\"1.0\"?><rdf:RDF "));
        assertTrue(written.contains(" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""));
        assertTrue(written.contains(" xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\""));
        assertTrue(written.contains(" xmlns:renlafen=\"http://renlafen.example/akt/renlafen.xml#\""));
        // The text is stored as a parseType Literal property, with < and & escaped in the written
        // form.
        assertTrue(written.contains("<renlafen:hasSimpleMessage rdf:parseType=\"Literal\">a&lt;b &amp; c</renlafen:hasSimpleMessage>"));
        // An index of -1 means the ugly form holds no newline anywhere, so the whole message is a
        // single line.
        assertEquals(-1, written.indexOf('\n'));

        AktMessage parsed = new AktMessage(written);
        assertEquals(SENDER, parsed.get_sender());
        assertEquals(RECEIVER, parsed.get_receiver());
        assertEquals("a<b & c", parsed.get_simple_message());
        // Writing the parsed message again gives the identical string, so the date, time and
        // container id all survive the round trip.
        assertEquals(written, write(parsed, false));
    }

    @Test
    public void onlyWellFormedHttpUrisAreTaken() throws Exception {
        // An ftp receiver and a sender that is not a URI are both refused with
        // MalformedURLException. An upper-case HTTP scheme is accepted, and get_sender then
        // returns it with a lower-case http.
        try {
            new AktMessage(SENDER, "ftp://localhost/b", "x");
            fail("ftp receiver taken");
        } catch (MalformedURLException expected) {
        }
        try {
            new AktMessage("not a uri", RECEIVER, "x");
            fail("malformed sender taken");
        } catch (MalformedURLException expected) {
        }
        AktMessage upper = new AktMessage("HTTP://localhost/a", RECEIVER, "x");
        assertEquals(SENDER, upper.get_sender());
    }

    @Test
    public void messageWithoutSenderHasPiggypackedId() throws Exception {
        // With a null sender URL there is no hasSenderURI element and get_sender returns null. The
        // container id then starts with piggypacked/ where it would otherwise start with the
        // sender.
        AktMessage message = new AktMessage((URL) null, new URL(RECEIVER), false, "x");
        assertNull(message.get_sender());
        assertNull(message.find_element_node("renlafen:hasSenderURI"));
        assertTrue(message.find_element_node("renlafen:Container").getAttribute("renlafen:id").startsWith("piggypacked/"));
    }

    @Test
    public void xmlContentIsWrappedAndSearched() throws Exception {
        // With true, the content string is taken as XML, and its elements are placed as children
        // of renlafen:hasContent.
        AktMessage message = new AktMessage(new URL(SENDER), new URL(RECEIVER), true,
                "<order><item>tea</item><!-- note --><item>milk</item></order>");
        ElementNode content = message.find_element_node("renlafen:hasContent");
        // get_first_child_node given only a node type returns the first child of that type, which
        // here is the order element.
        ElementNode order = (ElementNode) message.get_first_child_node(content, Node.ELEMENT_NODE);
        assertEquals("order", order.getNodeName());
        // The search runs in document order, so the first of the two items is found and its text,
        // tea, is returned.
        assertEquals("tea", message.get_element_node_text("item"));
        // get_subtree_text writes only the element children, dropping the comment node between the
        // items, so the two items come out back to back.
        assertEquals("<item>tea</item><item>milk</item>", message.get_subtree_text(order));

        ElementNode first = (ElementNode) message.get_first_child_node(order, "item", Node.ELEMENT_NODE);
        // Searching siblings by name and type steps from the first item past the comment to the
        // second item. Nothing follows the second item, so the next call returns null.
        Node second = message.get_next_sibling_node(first, "item", Node.ELEMENT_NODE);
        assertEquals("milk", second.getFirstChild().getNodeValue());
        assertNull(message.get_next_sibling_node((ElementNode) second, Node.ELEMENT_NODE));
        assertNull(message.find_element_node("missing"));
        assertNull(message.get_element_node_text("missing"));
        // A message built with the no-argument constructor returns null here rather than throwing.
        assertNull(new AktMessage().get_element_node_text("item"));
    }

    @Test
    public void nodeContentIsWrapped() throws Exception {
        // The no-argument message serves only to create the element and its text node. The Element
        // constructor puts the element under hasContent, as the written string shows.
        AktMessage factory = new AktMessage();
        Element order = factory.createElement("order");
        order.appendChild(factory.createTextNode("tea"));
        AktMessage message = new AktMessage(new URL(SENDER), new URL(RECEIVER), order);
        assertEquals("tea", message.get_element_node_text("order"));
        assertTrue(write(message, false).contains("<renlafen:hasContent><order>tea</order></renlafen:hasContent>"));
    }

    @Test
    public void malformedXmlIsRefusedAndExternalEntitiesResolveToNothing() throws Exception {
        try {
            // An unfinished tag makes the string constructor throw SAXException.
            new AktMessage("<broken");
            fail("malformed XML taken");
        } catch (SAXException expected) {
        }
        // The DOCTYPE names an external DTD and declares an external entity, yet the message still
        // parses. The entity reference adds no text, so t reads a, then nothing, then b, then the
        // decoded &lt;, giving ab<c.
        AktMessage message = new AktMessage("<!DOCTYPE r SYSTEM \"http://localhost:1/r.dtd\" ["
                + "<!ENTITY secret SYSTEM \"file:///etc/hostname\">]><r><t>a&secret;b&lt;c</t></r>");
        assertEquals("ab<c", message.get_element_node_text("t"));
    }

    @Test
    public void writersDeclareEncodingAndTranslateReferences() throws Exception {
        AktMessage message = new AktMessage(SENDER, RECEIVER, "x");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing to a byte stream declares the encoding as UTF8, with no hyphen. The overload
        // that takes a writer and a charset name puts that name into the declaration as given.
        message.ugly_write(bytes);
        assertTrue(bytes.toString("UTF-8").startsWith("<?xml version=\"1.0\" encoding=\"UTF8\"?><rdf:RDF"));
        StringWriter latin = new StringWriter();
        message.ugly_write(latin, "ISO-8859-1");
        assertTrue(latin.toString().startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));

        // Appending an entity reference after the text x creates the one case in which the
        // translate flag changes the output.
        message.find_element_node("renlafen:hasSimpleMessage").appendChild(message.createEntityReference("lt"));
        assertTrue(write(message, false).contains(">x&lt;</renlafen:hasSimpleMessage>"));
        assertTrue(write(message, true).contains(">x<</renlafen:hasSimpleMessage>"));
    }

    @Test
    public void treeTypesArePrintedInDocumentOrder() throws Exception {
        // print_tree_type prints one node type per line in document order: the document, element
        // a, the text x, then element b.
        AktMessage message = new AktMessage("<a>x<b/></a>");
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is replaced by a buffer and restored in finally, so the tests that follow
        // print to the real stream again.
        System.setOut(new PrintStream(out, true));
        try {
            message.print_tree_type(message);
        } finally {
            System.setOut(saved);
        }
        // %n expands to the platform line separator, the same one println writes.
        assertEquals(String.format("DOCUMENT_NODE%nELEMENT_NODE%nTEXT_NODE%nELEMENT_NODE%n"), out.toString());
    }
}
