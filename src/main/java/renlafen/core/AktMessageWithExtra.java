/*
 * Bundles a message and its path with the sender's socket and streams, so the whole connection can
 * be closed in one call.
 */
package renlafen.core;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Carrier for AktMessage, output and input stream for this message sender
 *
 */
public class AktMessageWithExtra {
	public AktMessageInterface message;
	public String path;

	Socket socket;
	public BufferedReader in_stream;
	public PrintWriter out_stream;

	/** 
	 * Try to close all streams and sockets. Any errors are ignored
	 * since they are most likely to be socket close exceptions (if
	 * any).
	 */
	public void close_connection() {
		// Each close is tried on its own, so a failure or null field does not stop the rest.
		try {out_stream.close();} catch (Exception e) {}
		try {in_stream.close();} catch (Exception e) {}
		try {socket.close();} catch (Exception e) {}
	}
	
}
