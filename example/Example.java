import renlafen.core.AktMessage;
import renlafen.core.AktMessageWithPath;
import renlafen.core.RenlaFenReceiver;

/**
 * Starts a receiver on a free port, sends it a message whose text is the first argument, and
 * prints the path, the sender and the text that the receiver got.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        RenlaFenReceiver receiver = new RenlaFenReceiver();
        String inbox = "http://localhost:" + receiver.get_port() + "/inbox";
        AktMessage message = new AktMessage("http://localhost/example", inbox, args.length > 0 ? args[0] : "hello");

        Thread sender = new Thread(() -> {
            try {
                message.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sender.start();
        AktMessageWithPath received = receiver.receive();
        sender.join();
        receiver.close();

        System.out.println("path:   " + received.path);
        System.out.println("sender: " + received.message.get_sender());
        System.out.println("text:   " + received.message.get_simple_message());
    }
}
