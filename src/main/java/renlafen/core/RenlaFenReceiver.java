package renlafen.core;

import renlafen.core.fipa.RDFFipaMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

/**
 * RenlaFenReceiver class implements a socket server that can be used to receive HTTP messages sent using the HTTP transport.
 */
public class RenlaFenReceiver {

	static final int BUFFER_SIZE = 10240;

	ServerSocket server_socket;

	char[] buffer;


	/**
   * Constructs a new RenlaFenReceiver on a free port.
   *
   * @throws IOException when I/O error occurs during new server socket creation
   *
   * @see #get_port()
  */

    
	public RenlaFenReceiver() throws IOException {
		this(0);
	}



	/**
   * Constructs a new RenlaFenReceiver using the specified port number.
   *
   * @param port port number through which the messages are accepted; 0 picks a free port.
   *
   * @throws IOException when I/O error occurs during new server socket creation
   *
   * @see #get_port()
   */
	public RenlaFenReceiver(int port) throws IOException {

		buffer = new char[BUFFER_SIZE];


		server_socket = new ServerSocket(port);

	}


	/**
  *  Return the port number of the RenlaFen HTTP Receiver 
  *
  * @return port number
  *
 */
	public int get_port() {
		return server_socket.getLocalPort();
	}
	
	
/**
   *  Closes the RenlaFen HTTP Receiver 
   
   * @throws IOException when I/O error occurs during socket closing
 */

	public void close() throws IOException{
		server_socket.close();
	}

	/**
	 * Wait forever for an incoming message and construct it as an RDFAktMessage.
	 *
	 * @return the message.
	 * @throws IOException
	 * @throws Exception if the request is rejected or the message cannot be constructed.
	 *
	 * @see #receive_message(int, Class)
	 * */
	 
	 
	public RDFAktMessage receive_RDFAktMessage () throws IOException, Exception {
		return (RDFAktMessage) receive_message( 0, RDFAktMessage.class);
	}
	
	
	/**
	 * Wait forever for an incoming message and construct it as an RDFFipaMessage.
	 *
	 * @return the message.
	 * @throws IOException
	 * @throws Exception if the request is rejected or the message cannot be constructed.
	 *
	 * @see #receive_message(int, Class)
	 * */
	public RDFFipaMessage receive_RDFFipaMessage() throws IOException, Exception {
		return (RDFFipaMessage) receive_message( 0, RDFFipaMessage.class);
	}




	/**
	 * Wait forever for an incoming message and construct it as an AktMessage.
	 *
	 * @return the message.
	 * @throws SAXException
	 * @throws IOException
	 * @throws Exception if the request is rejected or the message cannot be constructed.
	 *
	 * @see #receive_message(int, Class)
	 * */

	public AktMessage receive_message() throws SAXException, IOException, Exception {
		return (AktMessage) receive_message( 0, AktMessage.class);
	}



	/**
   * Wait for an incoming message and construct it as <code>return_type</code>.
   *
   * @param timeout read timeout on the accepted connection in milliseconds; 0 means no timeout, negative values are treated as 0.
   * @param return_type <code>Class</code> of the message; it needs a public constructor taking the message content as a <code>String</code>. <code>null</code> means {@link AktMessage}.
   * @return the message.
   * @throws SAXException
   * @throws IOException
   * @throws Exception if the request is rejected or the message cannot be constructed.
   *
   * @see #receive(int, Class)
   */
   
 
	public AktMessageInterface receive_message(int timeout, Class return_type) throws SAXException, IOException, Exception {
		return receive(timeout,return_type).message;
	}



	/**
   * Wait forever for an incoming message, constructed as {@link AktMessage}.
   *
   * @return a structure that contains the HTTP path and the message.
   * @throws SAXException
   * @throws IOException
   * @throws Exception if the request is rejected or the message cannot be constructed.
   *
   * @see #receive(int, Class)
   */
	public AktMessageWithPath receive() throws IOException, SAXException,  Exception {
		return receive(0,"renlafen.core.AktMessage");
	}


	/**
   * Wait for an incoming message, constructed as the class named by <code>return_type</code>.
   *
   * @param timeout read timeout on the accepted connection in milliseconds; 0 means no timeout.
   * @param return_type fully qualified class name of the message.
   * @return a structure that contains the HTTP path and the message.
   * @throws SAXException
   * @throws IOException
   * @throws Exception if the class is not found, the request is rejected or the message cannot be constructed.
   *
   * @see #receive(int, Class)
   */
	public AktMessageWithPath receive (int timeout,String return_type) throws IOException, SAXException,  Exception {
		return receive(timeout,Class.forName(return_type));
	}



	/**
   * Accept one connection, read one HTTP POST message from it and close the connection.
   *
   * @param timeout read timeout on the accepted connection in milliseconds; 0 means no timeout, negative values are treated as 0.
   * @param return_type <code>Class</code> of the message; it needs a public constructor taking the message content as a <code>String</code>. <code>null</code> means {@link AktMessage}.
   * @return a structure that contains the HTTP path and the message.
   * @throws SAXException
   * @throws IOException
   * @throws Exception if the request is rejected or the message cannot be constructed.
   *
   * @see AktMessageWithPath
   */ 
  
	public AktMessageWithPath receive (int timeout, Class return_type) throws IOException, SAXException,  Exception {


		if( timeout < 0 )
			timeout = 0;

		if( return_type == null ){

			return_type = AktMessage.class;

		}

		Socket sock = server_socket.accept();
		sock.setSoTimeout(timeout);
		BufferedReader in_stream = new BufferedReader(new InputStreamReader(sock.getInputStream()),BUFFER_SIZE);
		PrintWriter out_stream   = new PrintWriter(sock.getOutputStream(), true);
		AktMessageWithExtra m;
		try {
			m = receive_from_stream(sock, in_stream, out_stream, return_type );
		} finally {
			in_stream.close();
			out_stream.close();
			sock.close();
		}

		AktMessageWithPath m2   = new AktMessageWithPath();
		m2.message = m.message;
		m2.path    = m.path;


		return m2;

	}


	private AktMessageWithExtra receive_from_stream( Socket sock, BufferedReader in_stream, PrintWriter out_stream, Class return_type ) throws IOException, SAXException, Exception{

		String method, uri, http_version, s;
		String error_msg; // error message
		int length;
		int error_code; // HTTP error code
		int index, ch;
		Constructor message_constructor;



		length = -1;
		message_constructor = null;

		index = 0;

		try{

			s = in_stream.readLine();
			StringTokenizer st = new StringTokenizer(s != null ? s : "");
			method       = st.nextToken();
			uri          = st.nextToken();
			http_version = st.nextToken();
			if( method.equalsIgnoreCase("POST")){

				while((( s = in_stream.readLine()) !=null) && s.length() != 0){
					try{
						st = new StringTokenizer(s);
						String head = st.nextToken();
						if( head.equalsIgnoreCase("content-length:")) {
							length = Integer.parseInt(st.nextToken());
						}
					}catch( NoSuchElementException | NumberFormatException e){

						error_code = 400;
						error_msg = "error in parsing headers";
						throw new NoSuchElementException(error_msg);
					}
				} 
				// MUST force the length field here and so treat as bad request if not available
				if( length>=0 ) {
					s = "";
					index =length;

					while(index>0){

						if(index>BUFFER_SIZE){
							ch = in_stream.read(buffer,0,BUFFER_SIZE);
						}
						else{
							ch = in_stream.read(buffer,0,index);
						}

						if(ch<0) throw new IOException("body shorter than Content-Length");
						// Content-Length counts bytes: take off the bytes these chars stand for
						String part = new String(buffer,0,ch);
						index = index - part.getBytes().length;


						s = s + part;
					}  

					AktMessageWithExtra messageWithExtra = new AktMessageWithExtra();
					messageWithExtra.path = uri;
					Class[] parms = new Class[1];
					Object[] parms_value = new Object[1];
					parms[0] = String.class;
					parms_value[0] = s;

					message_constructor = return_type.getConstructor(parms);
					try{
						messageWithExtra.message = (AktMessageInterface) message_constructor.newInstance(parms_value);}
					catch(InvocationTargetException e){
						throw (Exception) e.getTargetException();
					}


					messageWithExtra.in_stream = in_stream;
					messageWithExtra.out_stream = out_stream;
					messageWithExtra.socket = sock;

					out_stream.println("HTTP/1.0 200 OK");
					out_stream.println("");


					return messageWithExtra;
				}	
				else{
					error_code = 411;
					error_msg = "Content-Length required";
				}

			} else {
				error_code = 405;
				error_msg = "only POST is supported";
			}

		}
		catch( NoSuchElementException e){ // MUST treat 400 here 
			error_code = 400;
			error_msg = e.getMessage() != null ? e.getMessage() : "error in parsing HTTP request line";

		}
		catch( SAXException e){ // MUST treat 400 here 
			error_code = 400;
			error_msg = "error in parsing message content";

		}
		catch( IOException e){ // MUST treat 400 here 
			error_code = 400;
			error_msg = "I/O error";

		}

		out_stream.println("HTTP/1.0 "+error_code+" "+error_msg);
		out_stream.println();

		out_stream.flush();

		throw new Exception(error_msg);


	}




	/**
 * Wait forever for an incoming message, constructed as {@link AktMessage}, and return it together with the HTTP path and the still open connection.
 *	
 * @return a structure that contains the HTTP path, the message, the streams and the socket.
 * @throws SAXException
 * @throws IOException
 * @throws Exception if the request is rejected or the message cannot be constructed.
 * 
 * @see #receive_with_extra(int, Class)
 */ 
	 

	public AktMessageWithExtra receive_with_extra () throws SAXException, IOException, Exception {
		return receive_with_extra(0,"renlafen.core.AktMessage");
	} 
	
	
	
	
/**
 * Wait for an incoming message, constructed as the class named by <code>return_type</code>, and return it together with the HTTP path and the still open connection.
 *	
 * @param timeout read timeout on the accepted connection in milliseconds; 0 means no timeout.
 * @param return_type fully qualified class name of the message.
 * @return a structure that contains the HTTP path, the message, the streams and the socket.
 * @throws SAXException
 * @throws IOException
 * @throws Exception if the class is not found, the request is rejected or the message cannot be constructed.
 * 
 * @see AktMessageWithExtra
 * 
 */



	public AktMessageWithExtra receive_with_extra (int timeout,String return_type) throws IOException, SAXException,  Exception {
		return receive_with_extra(timeout, Class.forName(return_type));
	}


	// The connection is left open; the caller closes it through the returned structure. A rejected
	// request closes it here.
	public AktMessageWithExtra receive_with_extra ( int timeout,Class return_type) throws IOException,  SAXException, Exception {


		if(timeout < 0 )
			timeout = 0;
		if( return_type == null )
			return_type = AktMessage.class;


		Socket sock = server_socket.accept();
		sock.setSoTimeout(timeout);
		BufferedReader in_stream = new BufferedReader(new InputStreamReader(sock.getInputStream()),BUFFER_SIZE);
		PrintWriter out_stream   = new PrintWriter(sock.getOutputStream(), true);
		try {
			return receive_from_stream(sock, in_stream, out_stream, return_type );
		} catch (Exception e) {
			sock.close();
			throw e;
		}



	}



}
