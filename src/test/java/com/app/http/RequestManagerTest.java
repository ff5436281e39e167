/*
 * Drives RequestManager end to end with SocketHttpExecutor bound as the HTTP executor, against
 * real local servers: an echo server that reflects the request, a raw socket server for
 * hand-written replies or resets, a one-shot proxy listener and a TLS server. Every request goes
 * through execute, which builds an HttpRequest whose handler always asks to retry and appends each
 * retry count to the shared retries list, then returns the Event produced by RequestManager. Tests
 * compare that event's type, status, data and parsed string body.
 */
package com.app.http;

import android.content.Context;
import android.net.ConnectivityManager;

import com.app.context.ApplicationContextHolder;
import com.app.core.Module;
import com.app.core.ModuleRegistry;
import com.app.http.parser.Response;
import com.app.http.parser.StringResponseParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import freewaystub.FreewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RequestManager through SocketHttpExecutor, over a plain socket to an echo server and over TLS to
 * the Freeway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Created in setUp and stopped in tearDown, so each test gets a server on its own port.
     */
    private HttpServer echo;
    /**
     * Set only by tests that call rawServer; closing it in tearDown makes the serving thread's
     * accept throw, which ends that thread.
     */
    private ServerSocket raw;
    private String echoUrl;
    /**
     * Filled by onRetry in the order retries happen; JUnit makes a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<Integer> retries = new ArrayList<Integer>();

    @Before
    public void setUp() throws IOException {
        ApplicationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Binds SocketHttpExecutor as the BaseHttpExecutor, so the RequestManager created in
        // execute sends over sockets.
        ModuleRegistry.bind(new Module() {
            @Override
            protected void configure() {
                addBinding(BaseHttpExecutor.class, new SocketHttpExecutor(), null);
            }
        });
        // Answers with what it received: method, path and query, content type, body.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 lets the system pick a free loopback port. The handler reads the body byte by
        // byte until -1, then answers with method, path, raw query, Content-Type and body joined
        // by single spaces; an absent query or header prints as null.
        echo.createContext("/", (HttpExchange exchange) -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b = in.read(); b != -1; b = in.read()) {
                body.write(b);
            }
            String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // Only /missing gets 404, which non2xxFailsWithTheBody relies on; the length passed is
            // the byte count of the UTF-8 text.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        echo.start();
        // Uses the port the server actually bound, since port 0 was requested.
        echoUrl = "http://localhost:" + echo.getAddress().getPort();
    }

    @After
    public void tearDown() throws IOException {
        // stop(0) closes the server without waiting for open exchanges.
        echo.stop(0);
        if (raw != null) {
            raw.close();
        }
    }

    /**
     * shouldRetry always returns true, so a failure that leads to retries goes on until the retry
     * count runs out, and onRetry records each retriesLeft. params is a raw list of name-value
     * pairs and may be null, and prepareRequest adds nothing. The content type is only set when
     * one is given; otherwise the request keeps its default, which for a POST with params shows up
     * at the echo as the form type.
     */
    private Event execute(HttpMethod method, String url, List params, String body, ContentType type) {
        HttpRequest request = new HttpRequest(method, url, new ResponseHandler() {
            @Override
            protected boolean shouldRetry() {
                return true;
            }

            @Override
            protected void onSuccess(int status, Response response) {
            }

            @Override
            protected boolean onFailure(int status, ErrorType type, Response body) {
                return false;
            }

            @Override
            protected boolean onError(int status, Exception e) {
                return false;
            }

            @Override
            protected void onProgress() {
            }

            @Override
            protected void onCancel() {
            }

            @Override
            protected void onRetry(int retriesLeft) {
                retries.add(retriesLeft);
            }
        }, params, new StringResponseParser()) {
            @Override
            protected void prepareRequest(RequestBuilder request) {
            }
        };
        request.setBody(body);
        if (type != null) {
            request.setContentType(type);
        }
        // A fresh RequestManager per call; execute returns the Event directly, so the assertions
        // can follow at once.
        return new RequestManager().execute(request);
    }

    private static void assertEvent(Event event, EventType type, int status, String body) {
        assertEquals(type, event.type);
        assertEquals(status, event.status);
        // The body here is the String produced by StringResponseParser.
        assertEquals(body, event.response.body);
    }

    @Test
    public void getAndPostOverPlainSocket() {
        // The space in "a b" is form-encoded as "+". For GET the pairs become the query q=a+b&n=1,
        // no Content-Type header is sent (printed as null), and the empty body leaves only the
        // trailing space.
        List params = Arrays.asList(new BasicNameValuePair("q", "a b"), new BasicNameValuePair("n", "1"));
        assertEvent(execute(HttpMethod.GET, echoUrl + "/search", params, null, null),
                EventType.SUCCESS, 200, "GET /search q=a+b&n=1 null ");
        // For POST the same pairs move from the query into the body, sent with the form content
        // type.
        assertEvent(execute(HttpMethod.POST, echoUrl + "/form", params, null, null),
                EventType.SUCCESS, 200, "POST /form null application/x-www-form-urlencoded q=a+b&n=1");
        // With an explicit body and the JSON type, the body is sent as given, and the empty params
        // list adds no query.
        assertEvent(execute(HttpMethod.POST, echoUrl + "/json", new ArrayList(), "{\"n\":1}", ContentType.JSON),
                EventType.SUCCESS, 200, "POST /json null application/json {\"n\":1}");
        // The length counts bytes, so the whole non-ASCII body arrives.
        assertEvent(execute(HttpMethod.POST, echoUrl + "/json", new ArrayList(), "{\"name\":\"Zoë\"}", ContentType.JSON),
                EventType.SUCCESS, 200, "POST /json null application/json {\"name\":\"Zoë\"}");
        // Pairs without values leave an empty form.
        assertEvent(execute(HttpMethod.POST, echoUrl + "/form", Arrays.asList(new BasicNameValuePair("q", null)), null, null),
                EventType.SUCCESS, 200, "POST /form null application/x-www-form-urlencoded ");
    }

    /** Answers each connection with the given bytes after reading the request, or resets it when they are null. */
    private String rawServer(final byte[] reply) throws IOException {
        // Port 0 with a backlog of 50 on loopback; keeping it in the field lets tearDown close it.
        raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Serves connections one at a time until accept throws, which happens once tearDown closes
        // raw.
        new Thread(() -> {
            while (true) {
                try (Socket socket = raw.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Reads and drops lines up to the blank line that ends the request head, so
                    // the reply is only written after the whole head has arrived.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    if (reply == null) {
                        // Linger on with a timeout of 0 makes the close at the end of the try send
                        // a reset instead of a normal close.
                        socket.setSoLinger(true, 0);
                    } else {
                        socket.getOutputStream().write(reply);
                    }
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
        return "http://localhost:" + raw.getLocalPort();
    }

    @Test
    public void headerValuesWithColonsOrNothingAreRead() throws IOException {
        // The Location value holds colons past the first one, and X-Empty has no value at all;
        // both must be parsed without failing. With HTTP/1.0 and no Content-Length, the body is
        // what arrives before the server closes, here "ok".
        String reply = "HTTP/1.0 200 OK\r\nLocation: http://localhost/a\r\nX-Empty:\r\n\r\nok";
        assertEvent(execute(HttpMethod.GET, rawServer(reply.getBytes(StandardCharsets.UTF_8)) + "/", null, null, null),
                EventType.SUCCESS, 200, "ok");
    }

    @Test
    public void theProxyTunnelRequestEndsItsHeaders() throws Exception {
        // Backlog of 1; the thread accepts a single connection.
        final ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final List<String> seen = new ArrayList<String>();
        Thread thread = new Thread(() -> {
            try (Socket socket = proxy.accept()) {
                // The two-second timeout ends the read if the head never finishes, so join cannot
                // hang; the timeout exception is swallowed, and seen keeps whatever lines were
                // read.
                socket.setSoTimeout(2000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    seen.add(line);
                    // The blank line ends the CONNECT head; only then does the listener answer 200
                    // and return, which closes the socket.
                    if (line.isEmpty()) {
                        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            } catch (IOException timedOut) {
            }
        });
        thread.start();
        try {
            // The tunnel request completes, but nothing speaks TLS behind the listener, so the
            // IOException that follows is expected and ignored.
            new SocketHttpExecutor().createTunnel(new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort()), "localhost", 443);
        } catch (IOException noTlsServerBehindTheProxy) {
        }
        // Joining before the assertion ensures every line has been added to seen.
        thread.join();
        proxy.close();
        // The exact head: the request line, Host, the access header, then the empty line that
        // terminates it.
        assertEquals(Arrays.asList("CONNECT localhost:443 HTTP/1.1", "Host: localhost:443", "X-Tf-Access: yes", ""), seen);
    }

    @Test
    public void getAndPostOverTls() throws Exception {
        FreewayServer freeway = new FreewayServer("dev-key");
        // start() returns the host and port; the key given to the server matches the devKey sent
        // in the token request.
        String url = "https://" + freeway.start() + "/freeway/sdk/v1/";
        try {
            Event token = execute(HttpMethod.GET, url + "getAccessToken",
                    Arrays.asList(new BasicNameValuePair("devKey", "dev-key")), null, null);
            assertEquals(EventType.SUCCESS, token.type);
            assertTrue(((String) token.response.body).contains("accessToken"));

            // The expected result of this POST is a FAIL event with status 401 and NO_2XX as its
            // data, with the JSON error body kept as the response body.
            Event refused = execute(HttpMethod.POST, url + "checkEligibility",
                    Arrays.asList(new BasicNameValuePair("x-sd-check", "true")), null, null);
            assertEquals(ErrorType.NO_2XX, refused.data);
            assertEvent(refused, EventType.FAIL, 401, "{\"error\":401}");
        } finally {
            freeway.stop();
        }
    }

    @Test
    public void non2xxFailsWithTheBody() {
        // The echo still sends a body with the 404, so the FAIL event carries it; a GET with no
        // params prints both the query and the content type as null.
        Event event = execute(HttpMethod.GET, echoUrl + "/missing", null, null, null);
        assertEquals(ErrorType.NO_2XX, event.data);
        assertEvent(event, EventType.FAIL, 404, "GET /missing null null ");
    }

    @Test
    public void exceptionsAreRetriedUntilTheRetriesRunOut() throws IOException {
        int closedPort;
        // Binds a free port and closes it at once, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Event event = execute(HttpMethod.GET, "http://localhost:" + closedPort + "/", null, null, null);
        // onRetry is called three times, with 1, 0 and -1, before the ERROR event comes back
        // carrying the IOException.
        assertEquals(Arrays.asList(1, 0, -1), retries);
        assertEquals(EventType.ERROR, event.type);
        assertTrue(event.data instanceof IOException);

        // A reset while reading the response is an IOException too.
        event = execute(HttpMethod.GET, rawServer(null) + "/", null, null, null);
        assertEquals(EventType.ERROR, event.type);
        assertTrue(event.data instanceof IOException);
    }

    @Test
    public void noNetworkFailsWithoutSending() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity check report no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        Event event = execute(HttpMethod.GET, echoUrl + "/", null, null, null);
        assertEquals(EventType.FAIL, event.type);
        assertEquals(ErrorType.NO_NETWORK, event.data);
        // Status -1 and an empty retries list show that the request ended before anything was
        // sent.
        assertEquals(-1, event.status);
        assertTrue(retries.isEmpty());
    }
}
