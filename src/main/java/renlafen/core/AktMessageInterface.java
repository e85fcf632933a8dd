/*
 * Defines what the bus needs from any message: reading the sender, receiver and simple text from
 * the message, sending with or without a timeout, and writing the message to a Writer. AktMessage
 * casts replies built in send_and_receive to this type, so every reply class must implement it.
 */
package renlafen.core;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reply classes given to send_and_receive must implement this and also offer a public constructor
 * taking one String.
 */
public interface AktMessageInterface {

    /**
     *
     * @return The value of the element node named "renlafen:hasReceiverURI"
     * @throws Exception General errors
     * @throws MalformedURLException Bad formed receiver's URI
     */
    String get_receiver() throws MalformedURLException, Exception;

    /**
     *
     * @return The value of the element node named "renlafen:hasSenderURI"
     * @throws Exception General errors
     * @throws MalformedURLException Bad formed sender's URI
     */
    String get_sender() throws MalformedURLException, Exception;

    /**
     *
     * @return The value of only text node under the element node named "renlafen:hasSimpleMessage"
     * @throws Exception General errors
     */
    String get_simple_message() throws Exception;

    /**
     * Sending AktMessage invokes the one with no time out period.
     *
     * @throws Exception              general errors
     * @throws IOException            general failures
     * @throws InterruptedIOException time out
     */
    void send() throws Exception, IOException, InterruptedIOException;

    /**
     * Sending AktMessage invokes the one with the given time out period in milliseconds.
     *
     * @param time_out the time out period (unit: milliseconds)
     * @throws Exception              general errors
     * @throws IOException            general failures
     * @throws InterruptedIOException time out
     */
    void send(int time_out) throws Exception, IOException, InterruptedIOException;

    /**
     * Sending AktMessage method with upper bound of timeout
     *
     * @throws Exception              Socket creation errors
     * @throws IOException            Cannot retrieve the message socket or DataOutputStream
     * @throws InterruptedIOException Time out
     *
     * @param destination The target which the message will be send to
     * @param time_out    The timeout value for send and receive response if any
     */
    void send(URL destination, int time_out) throws Exception, IOException, InterruptedIOException;

    /**
     * In AktMessage this writes the XML declaration and the whole tree unindented, then flushes
     * without closing the writer.
     */
    void ugly_write(Writer writer) throws IOException;
}
