/*
 * Stand-in for Sun Labs Brazil's HttpRequest, which no registry serves: a small HTTP client with
 * only the members this project calls, handing the work on to java.net.HttpURLConnection.
 */
package sunlabs.brazil.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: the body is written to getOutputStream before connect, which sends it with a
 * Content-Length and reads the status line and headers.
 */
public class HttpRequest {
    /** The reply's status line, such as "HTTP/1.0 200 OK", once connected. */
    public String status;

    private final URL url;
    private String method = "GET";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private HttpURLConnection connection;
    private int code;

    public HttpRequest(String url) throws MalformedURLException {
        this(new URL(url));
    }

    public HttpRequest(URL url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestHeader(String key, String value) {
        headers.put(key, value);
    }

    public OutputStream getOutputStream() {
        return body;
    }

    public void connect() throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        headers.forEach(connection::setRequestProperty);
        if (method.equalsIgnoreCase("POST")) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.size());
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
        }
        code = connection.getResponseCode();
        status = connection.getHeaderField(0);
    }

    /** The reply body, whatever the status; a reply with no length ends when the server closes. */
    public InputStream getInputStream() throws IOException {
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        return in != null ? in : InputStream.nullInputStream();
    }

    public void disconnect() {
        connection.disconnect();
    }

    public int getResponseCode() {
        return code;
    }
}
