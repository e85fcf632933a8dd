/*
 * Exercises RDFAktMessage and RDFFipaMessage, which hold a message as RDF properties. The tests
 * build messages, read them through getters, replace values through setters, and check that both
 * the ugly and the pretty written forms parse back. The FIPA tests feed in an ACL string whose
 * slots become fipa properties, and they pin the exact strings the getters return, leading spaces
 * included. The count helper shows that a setter replaced a property rather than adding a second
 * one.
 */
package renlafen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

import renlafen.core.fipa.RDFFipaMessage;

public class RDFMessageTest {

    static final String SENDER = "http://localhost/a";
    static final String RECEIVER = "http://localhost:8080/b";
    static final String ACL = "(inform :content \"hi there\" :sender agentA :receiver agentB"
            + " :language English :ontology weather :protocol fipa-request :conversation-id c1)";

    static String ugly(RDFAktMessage message) {
        StringWriter out = new StringWriter();
        message.ugly_write(out);
        return out.toString();
    }

    static String pretty(RDFAktMessage message) {
        StringWriter out = new StringWriter();
        message.pretty_write(out);
        return out.toString();
    }

    /**
     * A split limit of -1 keeps trailing empty strings, so there is always one more piece than
     * there are occurrences. For example, "xAyA" split on "A" gives three pieces, so the count is
     * 2. The part is used as a regex, but the strings passed here contain no special characters.
     */
    static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void rdfMessageIsBuiltWrittenAndParsedBack() throws Exception {
        RDFAktMessage message = new RDFAktMessage(SENDER, RECEIVER, "hello");
        assertEquals(SENDER, message.get_sender());
        assertEquals(RECEIVER, message.get_receiver());
        assertEquals("hello", message.get_simple_message());

        // Both writers must emit the same elements. The (?s) flag lets . match the line breaks in
        // the pretty form.
        for (String written : new String[] {ugly(message), pretty(message)}) {
            // The renlafen namespace is compared against AKTVOCAB.getURI() instead of being
            // written out.
            assertTrue(written.contains("xmlns:renlafen=\"" + AKTVOCAB.getURI() + "\""));
            assertTrue(written.contains("<renlafen:Container renlafen:id=\"" + SENDER + "/"));
            assertTrue(written.matches("(?s).*<renlafen:hasDateString>\\d+-\\d+-\\d+</renlafen:hasDateString>.*"));
            assertTrue(written.matches("(?s).*<renlafen:hasTimeString>\\d+:\\d+:\\d+</renlafen:hasTimeString>.*"));
            assertTrue(written.contains("<renlafen:hasSenderURI>" + SENDER + "</renlafen:hasSenderURI>"));
            assertTrue(written.contains("<renlafen:hasReceiverURI>" + RECEIVER + "</renlafen:hasReceiverURI>"));
            assertTrue(written.contains("<renlafen:hasSimpleMessage rdf:parseType=\"Literal\">hello</renlafen:hasSimpleMessage>"));

            RDFAktMessage parsed = new RDFAktMessage(written);
            assertEquals(SENDER, parsed.get_sender());
            assertEquals(RECEIVER, parsed.get_receiver());
            assertEquals("hello", parsed.get_simple_message());
        }
        // Only the ugly form is required to be a single line.
        assertFalse(ugly(message).contains("\n"));
    }

    @Test
    public void settersReplaceAndAbsentPropertiesGiveNull() throws Exception {
        RDFAktMessage message = new RDFAktMessage(SENDER, RECEIVER, "hello");
        message.set_sender("http://localhost/c");
        message.set_receiver("http://localhost/d");
        message.set_simple_message("bye");
        assertEquals("http://localhost/c", message.get_sender());
        assertEquals("http://localhost/d", message.get_receiver());
        assertEquals("bye", message.get_simple_message());
        String written = ugly(message);
        // Each setter replaces its property: exactly one hasSenderURI is left, and the old sender
        // followed by < appears nowhere.
        assertEquals(1, count(written, "<renlafen:hasSenderURI>"));
        assertFalse(written.contains(SENDER + "<"));

        // Once the sender element is removed, get_sender returns null while the receiver still
        // reads. An RDF document with no statements returns null from every getter instead of
        // throwing.
        RDFAktMessage headerless = new RDFAktMessage(written.replaceAll("<renlafen:hasSenderURI>[^<]*</renlafen:hasSenderURI>", ""));
        assertNull(headerless.get_sender());
        assertEquals("http://localhost/d", headerless.get_receiver());
        RDFAktMessage empty = new RDFAktMessage("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"/>");
        assertNull(empty.get_receiver());
        assertNull(empty.get_simple_message());
    }

    @Test
    public void fipaMessageIsBuiltWrittenAndParsedBack() throws Exception {
        RDFFipaMessage message = new RDFFipaMessage(SENDER, RECEIVER, ACL);
        // Getters return slot values as they were cut from the ACL text. A keyword value keeps the
        // space in front of it, quoted content loses its quotes, and a slot that was not given,
        // such as reply-to, reads as empty.
        assertEquals("inform", message.get_performative());
        assertEquals(" agentA", message.get_fipa_sender());
        assertEquals(" agentB", message.get_fipa_receiver());
        assertEquals("hi there", message.get_fipa_content());
        assertEquals(" English", message.get_language());
        assertEquals(" weather", message.get_ontology());
        assertEquals(" fipa-request", message.get_protocol());
        assertEquals(" c1", message.get_conversation_id());
        assertEquals("", message.get_reply_to());
        // get_simple_message rebuilds the ACL in a fixed slot order: sender, receiver, content,
        // language, ontology, conversation-id, then protocol. Each keyword is followed by a space
        // and the stored value, which itself starts with a space; this gives the double spaces and
        // the space before the closing parenthesis.
        assertEquals("(inform :sender  agentA :receiver  agentB :content \"hi there\" :language  English"
                + " :ontology  weather :conversation-id  c1 :protocol  fipa-request )", message.get_simple_message());
        assertEquals(SENDER, message.get_sender());

        for (String written : new String[] {ugly(message), pretty(message)}) {
            // The performative is written as a fipa element that wraps the slots: sender first,
            // then receiver, then content as a Literal. No hasSimpleMessage element is written, so
            // the text lives only in the fipa slots.
            assertTrue(written.contains("xmlns:fipa=\"http://vocab.example/fipa-renlafen.xml#\""));
            assertTrue(written.contains("<renlafen:hasSenderURI>" + SENDER + "</renlafen:hasSenderURI>"));
            assertTrue(written.matches("(?s).*<fipa:inform>\\s*<fipa:sender> agentA</fipa:sender>\\s*<fipa:receiver> agentB</fipa:receiver>"
                    + "\\s*<fipa:content rdf:parseType=\"Literal\">hi there</fipa:content>.*</fipa:inform>.*"));
            assertFalse(written.contains("hasSimpleMessage"));

            RDFFipaMessage parsed = new RDFFipaMessage(written);
            assertEquals("inform", parsed.get_performative());
            assertEquals(" agentA", parsed.get_fipa_sender());
            assertEquals("hi there", parsed.get_fipa_content());
            assertEquals(" weather", parsed.get_ontology());
            // The parsed receiver is the RDF receiver URI, not the FIPA receiver agent.
            assertEquals(RECEIVER, parsed.get_receiver());
            assertEquals(" c1", parsed.get_conversation_id());
            assertEquals(" fipa-request", parsed.get_protocol());
        }
    }

    @Test
    public void fipaSettersReplaceSlots() throws Exception {
        RDFFipaMessage message = new RDFFipaMessage(SENDER, RECEIVER, ACL);
        // set_performative renames the wrapping element, so no fipa:inform remains, and
        // set_language leaves exactly one language element. Content set with an XML declaration
        // reads back without it, as <a/>.
        message.set_performative("request");
        message.set_language("French");
        message.set_fipa_content("<?xml version=\"1.0\"?><a/>");
        message.set_reply_by("noon");
        assertEquals("request", message.get_performative());
        assertEquals("French", message.get_language());
        assertEquals("<a/>", message.get_fipa_content());
        assertEquals("noon", message.get_reply_by());
        String written = ugly(message);
        assertEquals(1, count(written, "<fipa:language>"));
        assertTrue(written.contains("<fipa:request>") && written.contains("</fipa:request>"));
        assertFalse(written.contains("fipa:inform"));

        // An ACL holding only a performative leaves every other slot empty, so the rebuilt text is
        // (refuse ).
        RDFFipaMessage bare = new RDFFipaMessage(SENDER, RECEIVER, "(refuse)");
        assertEquals("refuse", bare.get_performative());
        assertEquals("", bare.get_fipa_sender());
        assertEquals("(refuse )", bare.get_simple_message());
    }
}
