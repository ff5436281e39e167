/*
 * Sends an HTTP request over a raw socket and turns the reply into an Event. execute builds the
 * text with RequestBuilder, opens a direct, SSL or proxy-tunneled socket via openSocket, writes
 * and reads through SocketConnection, splits the reply with parseHeaders and gives the body bytes
 * to the request's ResponseSource. I/O failures propagate as exceptions for RetryingExecutor to
 * retry.
 */
package com.app.http;

import android.net.VpnService;
import android.text.TextUtils;

import com.app.http.parser.Response;
import com.app.http.parser.ResponseBodyReader;
import com.app.http.parser.ResponseSource;
import com.app.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicNameValuePair;

/**
 * Executes HTTP requests over plain sockets.
 */
public class SocketHttpExecutor extends BaseHttpExecutor {
    // Used when protecting a socket instance used for api calls during VPN
    // connection.
    private static VpnService vpnService;

    public SocketHttpExecutor() {
    }

    @Override
    public void init() {
    }

    protected final int getPortOrDefault(URI uri) throws MalformedURLException {
        int port = uri.getPort();
        if (port < 0) {
            URL url = uri.toURL();
            port = url.getDefaultPort();
        }
        return port;
    }

    @Override
    public Event execute(HttpRequest request) throws IOException, URISyntaxException {
        URI uri = new URI(request.getUrl());
        RequestBuilder builder =
            new RequestBuilder(request.getMethod(), request.getUrl(), uri.getHost(),
                request.getParams(), request.getBody(), request.getContentType());
        // Runs before the text is built, so headers the request adds or replaces here are
        // included.
        request.prepareRequest(builder);

        // Each header ends with CRLF, and the extra CRLF forms the blank line that separates
        // headers from the body.
        String requestText = builder.buildRequestLine() + builder.buildHeaders() + "\r\n" + builder.buildBody();
        Logger.logInfo("SocketHttpExecutor", builder.toString());
        byte[] data = null;
        SocketConnection connection = null;
        try {
            connection = new SocketConnection(openSocket(uri, request));
            connection.write(requestText);
            data = connection.readResponse();
        } finally {
            // Streams are closed whether writing or reading succeeded or threw.
            if (connection != null) {
                connection.closeAll();
            }
        }
        // readResponse returns null after a read error; this IOException lets RetryingExecutor
        // retry.
        if (data == null) {
            throw new IOException("Unable to read the response");
        }
        ParsedResponse response = parseHeaders(data);
        Logger.logInfo("SocketHttpExecutor", response.toString());

        ResponseSource responseReader = request.getResponseReader();

        if (responseReader == null) {
            // The checked Exception escapes undeclared; RetryingExecutor catches Exception, so it
            // still leads to a retry.
            throw sneakyThrow(new Exception("Null web response reader"));
        }
        // the body should follow the headers
        ResponseBodyReader reader = new ResponseBodyReader(responseReader);
        int headerLength = response.headerLength;
        // The body is everything after the header block, e.g. a 119-byte reply with headerLength
        // 19 leaves 100 body bytes.
        int bodyLength = data.length - headerLength;
        Response result =
            reader.read(new ByteArrayInputStream(data, headerLength, bodyLength), bodyLength);
        // Integer division picks the status class, e.g. 204 / 100 = 2 gives SUCCESS, while 304 or
        // 404 give FAIL with NO_2XX.
        return response.statusCode / 100 == 2 ?
            new Event(EventType.SUCCESS, response.statusCode, result, null) :
            new Event(EventType.FAIL, response.statusCode, result, ErrorType.NO_2XX);
    }

    /**
     * Finds the first CR LF CR LF, records its end as headerLength, then reads the header bytes
     * line by line: the first line containing a space is the status line, and later lines with a
     * colon become header pairs.
     */
    private ParsedResponse parseHeaders(byte[] data) throws IOException {
        int index = 0;
        while (true) {
            // Fewer than four bytes remain, so no terminator can start here; 0 marks not found
            // because a real match always ends at index 4 or later.
            if (index + 3 >= data.length) {
                // no end of headers found
                index = 0;
                break;
            }
            // detect '0x0d 0x0a 0x0d 0x0a', then stop
            if (data[index] == 0xd &&
                data[index + 2] == 0xd &&
                data[index + 1] == 0xa &&
                data[index + 3] == 0xa) {
                // E.g. for "HTTP/1.0 200 OK" followed by CR LF CR LF, the first CR is at 15,
                // giving headerLength 19.
                index = index + 3 + 1;
                break;
            }
            index++;
        }
        if (index == 0) {
            throw new IOException("Invalid http header received.");
        }
        ParsedResponse result = new ParsedResponse();
        result.headerLength = index;
        ByteArrayInputStream input = new ByteArrayInputStream(data, 0, index);
        InputStreamReader inputReader = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(inputReader);
        String line = null;
        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(result.statusLine) && line.contains(" ")) {
                result.statusLine = line;
                // The second space-separated token is the code, e.g. "HTTP/1.0 404 Not Found"
                // gives 404.
                result.statusCode = Integer.parseInt(line.split(" ")[1]);
            } else if (line.contains(":")) {
                // Split at the first colon only, so values containing ':' stay whole.
                String[] split = line.split(":", 2);
                // Name and value are stored untrimmed, so "Content-Type: text/html" keeps a
                // leading space in the value.
                result.headers.add(new BasicNameValuePair(split[0], split[1]));
            }
        }
        closeQuietly(reader);
        closeQuietly(inputReader);
        closeQuietly(input);
        return result;
    }

    /**
     * Sends a CONNECT request for host:port over the proxy socket, reads the proxy's reply, then
     * layers an SSL socket over the same connection; null means no reply could be read.
     */
    protected final Socket createTunnel(Socket socket, String host, int port) throws IOException {
        SocketConnection connection = new SocketConnection(socket);
        String hostPort = host + ":" + port;
        StringBuilder builder = new StringBuilder();
        builder.append("CONNECT ").append(hostPort).append(" HTTP/1.1\r\n");
        builder.append("Host: ").append(hostPort).append("\r\n");
        builder.append("X-Tf-Access: yes").append("\r\n");
        builder.append("\r\n");
        connection.write(builder.toString());
        byte[] response = connection.readResponse();
        if (response == null) {
            connection.closeAll();
            return null;
        }
        Logger.logInfo("SocketHttpExecutor", new String(response));
        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        // autoClose true means closing the SSL socket also closes the proxy socket underneath.
        return factory.createSocket(socket, host, port, true);
    }

    protected Socket openSocket(URI uri, HttpRequest request) throws IOException {
        Socket socket = null;
        if (request.hasProxy()) {
            ProxyConfig config = request.getProxy();
            int port = config.getPort();
            String proxyIp = config.getHost();
            socket = new Socket(proxyIp, port);
            // The target's host and port, not the proxy's, go into the CONNECT line.
            socket = createTunnel(socket, uri.getHost(), getPortOrDefault(uri));
            if (socket == null) {
                throw new IOException("Unable to open socket");
            }
        } else {
            // The scheme check ignores case, so HTTPS and https both get an unconnected SSL
            // socket; any other scheme gets the socket of a new SocketChannel.
            if (Scheme.HTTPS.name().equalsIgnoreCase(uri.getScheme())) {
                socket = SSLSocketFactory.getSocketFactory().createSocket();
                socket.setKeepAlive(false);
            } else {
                SocketChannel open = SocketChannel.open();
                socket = open.socket();
            }

            final VpnService vpnServiceInstance = vpnService;

            // Protection happens before connect so the connection itself goes over the underlying
            // network rather than the VPN; a missing VpnService only logs and continues.
            if (request.isProtected()) {
                if (vpnServiceInstance == null) {
                    Logger.logInfo("SocketHttpExecutor", "EduVpnService not instantiated.");
                    Logger.logInfo("SocketHttpExecutor", "URI: " + uri + " UN-PROTECTED SOCKET");
                } else {
                    boolean protect = vpnServiceInstance.protect(socket);
                    if (!protect) {
                        // Unchecked, but RetryingExecutor catches Exception, so this also triggers
                        // a retry.
                        throw new IllegalStateException("Cannot protect the apis Socket");
                    }
                    Logger.logInfo("SocketHttpExecutor", "URI: " + uri + " PROTECTED SOCKET");
                }
            }
            SocketAddress addr = new InetSocketAddress(uri.getHost(), getPortOrDefault(uri));
            try {
                socket.connect(addr);
            } catch (IOException e) {
                closeQuietly(socket);
                throw e;
            }
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                try {
                    // The handshake is started explicitly so the hostname check below can inspect
                    // the peer certificate; a mismatch throws an IOException that closes the
                    // socket.
                    sslSocket.startHandshake();
                    SSLSocketFactory.getSocketFactory().getHostnameVerifier()
                        .verify(uri.getHost(), sslSocket);
                } catch (IOException e) {
                    closeQuietly(sslSocket);
                    throw e;
                }
            }
        }
        return socket;
    }

    /**
     * Append the value to the StringBuilder only if it's not empty.
     *
     * @param builder the string builder
     * @param before  the content to prepend
     * @param value   the content
     * @param after   the content to append
     */
    public static void appendIfNotEmpty(StringBuilder builder, String before,
        String value, String after) {
        // TextUtils.isEmpty is true for null and "", in which case before and after are skipped
        // too.
        if (!TextUtils.isEmpty(value)) {
            builder
                .append(before)
                .append(value)
                .append(after);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
