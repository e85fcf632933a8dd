/*
 * Sends messages over HTTP to a RenlaFenReceiver on the same host. Each test gets a fresh
 * receiver, and the inbox URL is built from the port it reports. The blocking receive call runs on
 * a single-thread executor while the test thread sends, and serve waits at most ten seconds for
 * the result. The tests check the path and content that arrive, typed receives for RDF and FIPA
 * messages, a reply returned over the same connection, and the status lines and exceptions for
 * refused requests.
 */
package renlafen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import renlafen.core.fipa.RDFFipaMessage;

public class TransportTest {

    RenlaFenReceiver receiver;
    String inbox;
    /**
     * A single thread means at most one receive blocks at a time. shutdownNow in stop sends an
     * interrupt to any receive a test left waiting.
     */
    ExecutorService server = Executors.newSingleThreadExecutor();

    @Before
    public void start() throws Exception {
        receiver = new RenlaFenReceiver(0);
        inbox = "http://localhost:" + receiver.get_port() + "/inbox";
    }

    @After
    public void stop() throws Exception {
        receiver.close();
        server.shutdownNow();
    }

    <T> T serve(Callable<T> call, Runnable client) throws Exception {
        // receive is submitted before the client runs, so the server side is already waiting when
        // the message is sent. The bounded get turns a lost message into a TimeoutException
        // instead of a hang.
        Future<T> received = server.submit(call);
        client.run();
        return received.get(10, TimeUnit.SECONDS);
    }

    /**
     * Works like Runnable but may throw, so method references such as message::send fit it.
     * sending wraps any exception in an AssertionError, which fails the test on the client side.
     */
    interface Send {
        void run() throws Exception;
    }

    static Runnable sending(Send send) {
        return () -> {
            try {
                send.run();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test(timeout = 20000)
    public void sentMessageIsReceivedWithItsPath() throws Exception {
        // The non-ASCII text checks that the characters survive the HTTP body on the way out and
        // on the way in.
        AktMessage message = new AktMessage("http://localhost/a", inbox, "grüße, 世界");
        AktMessageWithPath got = serve(() -> receiver.receive(), sending(message::send));
        assertEquals("/inbox", got.path);
        assertEquals("http://localhost/a", got.message.get_sender());
        assertEquals(inbox, got.message.get_receiver());
        assertEquals("grüße, 世界", got.message.get_simple_message());

        // The receiver URI inside this message points elsewhere. send(destination, ...) posts to
        // the port URL instead, so the path that arrives is /. The receive overload here takes the
        // name of the class to parse into.
        AktMessage other = new AktMessage(new URL("http://localhost/a"), new URL("http://localhost/elsewhere"), false, "again");
        URL destination = new URL("http://localhost:" + receiver.get_port());
        got = serve(() -> receiver.receive(1000, "renlafen.core.AktMessage"), sending(() -> other.send(destination, 1000)));
        assertEquals("/", got.path);
        assertEquals("again", got.message.get_simple_message());
    }

    @Test(timeout = 20000)
    public void rdfMessagesAreReceivedAsTheirClass() throws Exception {
        RDFAktMessage message = new RDFAktMessage("http://localhost/a", inbox, "hello");
        // The typed receive calls return the message as that class, so the RDF getters and the
        // FIPA slots can be read directly.
        RDFAktMessage got = serve(() -> receiver.receive_RDFAktMessage(), sending(message::send));
        assertEquals("http://localhost/a", got.get_sender());
        assertEquals(inbox, got.get_receiver());
        assertEquals("hello", got.get_simple_message());

        RDFFipaMessage fipa = new RDFFipaMessage("http://localhost/a", inbox, "(inform :sender agentA :content \"hi\")");
        RDFFipaMessage gotFipa = serve(() -> receiver.receive_RDFFipaMessage(), sending(fipa::send));
        assertEquals("inform", gotFipa.get_performative());
        assertEquals(" agentA", gotFipa.get_fipa_sender());
        assertEquals("hi", gotFipa.get_fipa_content());
    }

    @Test(timeout = 20000)
    public void replyIsTakenAsMessage() throws Exception {
        AktMessage question = new AktMessage((URL) null, new URL(inbox), false, "ping");
        // The served side parses the question, writes a reply into the out_stream of the same
        // connection, closes it, and returns the request path.
        Future<String> served = server.submit(() -> {
            AktMessageWithExtra extra = receiver.receive_with_extra();
            new RDFAktMessage("http://localhost/b", "http://localhost/a", "pong to " + extra.message.get_simple_message())
                    .ugly_write(extra.out_stream);
            extra.close_connection();
            return extra.path;
        });
        // The sender parses the answer into the class it is given, here RDFAktMessage.
        AktMessageInterface reply = question.send_and_receive(null, 0, RDFAktMessage.class);
        assertEquals("/inbox", served.get(10, TimeUnit.SECONDS));
        assertTrue(reply instanceof RDFAktMessage);
        assertEquals("pong to ping", reply.get_simple_message());

        try {
            // send_and_receive requires a null sender. A message that has one is refused with an
            // exception whose text starts with "sender URI is NOT null".
            new AktMessage("http://localhost/a", inbox, "x").send_and_receive(null, 0, AktMessage.class);
            fail("message with a sender sent");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().startsWith("sender URI is NOT null"));
        }
    }

    @Test(timeout = 20000)
    public void unparsableContentIsAnsweredWith400() throws Exception {
        // the RDF writer puts the text unescaped into the message
        RDFAktMessage message = new RDFAktMessage("http://localhost/a", inbox, "a < b");
        // receive is queued before sending. The receiver answers 400, and its receive call fails
        // with the same reason, which assertRefused checks.
        Future<AktMessageWithPath> received = server.submit(() -> receiver.receive());
        try {
            message.send();
            fail("no error for a 400 answer");
        } catch (Exception expected) {
            // The exception from send carries the status line of the reply as its message.
            assertEquals("HTTP/1.0 400 error in parsing message content", expected.getMessage());
        }
        assertRefused(received, "error in parsing message content");
    }

    @Test(timeout = 20000)
    public void badRequestsAreRefused() throws Exception {
        // Each case pairs raw request bytes with the status line expected back: GET gives 405,
        // POST without Content-Length gives 411, and an empty request line gives 400.
        String[][] cases = {
            {"GET /inbox HTTP/1.0\r\n\r\n", "HTTP/1.0 405 only POST is supported"},
            {"POST /inbox HTTP/1.0\r\n\r\n<a/>", "HTTP/1.0 411 Content-Length required"},
            {"\r\n\r\n", "HTTP/1.0 400 error in parsing HTTP request line"},
        };
        for (String[] c : cases) {
            // Each case closes the previous receiver and starts a fresh one.
            receiver.close();
            start();
            // a refused request closes the connection, also when it was taken to be answered later
            Callable<?> receive = c[0].startsWith("GET") ? receiver::receive_with_extra : receiver::receive;
            Future<?> received = server.submit(receive);
            // A raw socket sends the bytes exactly as written. The reply must be the status line,
            // a blank line, and then end of stream, meaning no body follows and the connection is
            // closed. The 5-second read timeout keeps a silent server from blocking the test.
            try (Socket socket = new Socket("localhost", receiver.get_port())) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(c[0].getBytes("US-ASCII"));
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                assertEquals(c[1], in.readLine());
                assertEquals("", in.readLine());
                assertEquals(null, in.readLine());
            }
            // "HTTP/1.0 " is 9 characters and "405 " is 4, so substring(13) leaves only the
            // reason, for example "only POST is supported".
            assertRefused(received, c[1].substring(13));
        }
    }

    /**
     * receive must fail rather than return. The cause of the ExecutionException carries the reason
     * text that followed the status code.
     */
    static void assertRefused(Future<?> received, String reason) throws Exception {
        try {
            received.get(10, TimeUnit.SECONDS);
            fail("receive took a bad request");
        } catch (ExecutionException e) {
            assertEquals(reason, e.getCause().getMessage());
        }
    }
}
