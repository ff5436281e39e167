/*
 * Stand-in for the Freeway service (https:// + UrlBuilder.getHost() + /freeway/sdk/v1/...), which
 * can't be had here. A small HTTPS server on this machine (com.sun.net.httpserver, with the key
 * store the build makes for localhost, named by the system property tls.keystore). It issues access
 * tokens only for the developer keys it is started with, answers 401 for unknown keys and tokens,
 * derives the eligibility logic type from the network info sent, and keeps each token's network
 * type, session state and uploaded usage stats. Like a billing service it answers "not eligible"
 * unless the test itself calls setEligible(token).
 * The SDK sends the token and reads the manifest answers under hidden names; they are used as its
 * ResponseMapper hands them back, never decoded.
 */
package freewaystub;

import com.meltario.freewaysdk.android.utils.ResponseMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FreewayServer {

    private static final String API_PATH = "/freeway/sdk/v1/";
    private static final String HIDDEN_NAME = ResponseMapper.decode("");

    /** What the service knows of one issued access token. */
    private static class Token {
        volatile boolean eligible;
        volatile String connectionType;
        volatile String sessionState;
        final List<JSONObject> usage = new CopyOnWriteArrayList<JSONObject>();
    }

    private final Set<String> developerKeys;
    private final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
    private HttpsServer server;
    private ExecutorService executor;

    public FreewayServer(String... developerKeys) {
        this.developerKeys = new HashSet<String>(Arrays.asList(developerKeys));
    }

    /** Starts on a free port of localhost; returns the host to hand to UrlBuilder.setHost. */
    public String start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext(API_PATH, this::handle);
        server.start();
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The test's own call that makes an issued token eligible for sponsorship. */
    public void setEligible(String token) {
        tokens.get(token).eligible = true;
    }

    public String getSessionState(String token) {
        return tokens.get(token).sessionState;
    }

    public String getConnectionType(String token) {
        return tokens.get(token).connectionType;
    }

    /** The usage groups ({usageKey: [feeds]}) uploaded for the token. */
    public List<JSONObject> getUsage(String token) {
        return Collections.unmodifiableList(tokens.get(token).usage);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            String route = exchange.getRequestURI().getPath().substring(API_PATH.length());
            String body = read(exchange.getRequestBody());
            if ("setUsageStats".equals(route)) {
                status = setUsageStats(new JSONObject(body), answer);
            } else {
                List<String[]> params = parse("GET".equals(exchange.getRequestMethod())
                        ? exchange.getRequestURI().getRawQuery() : body);
                if ("getAccessToken".equals(route)) {
                    status = getAccessToken(params, answer);
                } else {
                    Token token = tokens.get(String.valueOf(value(params, HIDDEN_NAME)));
                    status = token == null ? 401 : answer(route, token, params, answer);
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        String text = status == 200 ? answer.toString() : "{\"error\":" + status + "}";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int getAccessToken(List<String[]> params, JSONObject answer) throws JSONException {
        if (!developerKeys.contains(value(params, "devKey"))) {
            return 401;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token());
        answer.put("accessToken", token);
        answer.put("trackNonSponsoredStats", true);
        return 200;
    }

    private int answer(String route, Token token, List<String[]> params, JSONObject answer) throws JSONException {
        if ("setNetworkInfo".equals(route)) {
            // Mobile networks are verified through the operator's manifest (1), others by the service (2).
            token.connectionType = value(params, "connectionType");
            answer.put("eligibilityLogicType", "WWAN".equals(token.connectionType) ? 1 : 2);
        } else if ("checkEligibility".equals(route)) {
            answer.put("isEligible", token.eligible);
        } else if ("setSessionState".equals(route)) {
            token.sessionState = value(params, "state");
            answer.put("state", token.sessionState);
        } else if ("setManifest".equals(route)) {
            answer.put(HIDDEN_NAME, true);
        } else if ("verifyManifest".equals(route)) {
            if (token.eligible) {
                answer.put(HIDDEN_NAME, true);
            }
        } else {
            return 404;
        }
        return 200;
    }

    /** {"dataUsage":{"usage":{token:[{usageKey:[feeds]}...]}}} */
    private int setUsageStats(JSONObject body, JSONObject answer) throws JSONException {
        JSONObject usage = body.getJSONObject("dataUsage").getJSONObject("usage");
        int accepted = 0;
        for (Iterator<String> keys = usage.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Token token = tokens.get(key);
            if (token == null) {
                return 401;
            }
            JSONArray groups = usage.getJSONArray(key);
            for (int i = 0; i < groups.length(); i++) {
                token.usage.add(groups.getJSONObject(i));
                accepted++;
            }
        }
        answer.put("accepted", accepted);
        return 200;
    }

    private static List<String[]> parse(String text) throws IOException {
        List<String[]> params = new ArrayList<String[]>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int index = pair.indexOf('=');
                String name = index < 0 ? pair : pair.substring(0, index);
                String value = index < 0 ? "" : pair.substring(index + 1);
                params.add(new String[] {URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
            }
        }
        return params;
    }

    /** The first value sent under the name. */
    private static String value(List<String[]> params, String name) {
        for (String[] param : params) {
            if (param[0].equals(name)) {
                return param[1];
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
