/*
 * Assembles raw HTTP/1.0 request text. SocketHttpExecutor constructs it, hands it to
 * HttpRequest.prepareRequest so headers can be added or replaced, then concatenates
 * buildRequestLine, buildHeaders, a blank line and buildBody. GET parameters go into the query
 * string and POST parameters into the body.
 */
package com.app.http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.MethodNotSupportedException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the http request
 */
public class RequestBuilder {
    private final HttpMethod method;
    private final String path;
    /**
     * Ordered list with at most one entry per case-insensitive name.
     */
    private final List<BasicNameValuePair> headers;
    private final List params;
    private final String host;
    private final String rawBody;

    public RequestBuilder(HttpMethod method, String path, String host, List params, String body, String contentType) {
        this.method = method;
        this.path = path;
        this.host = host;
        this.params = params;
        this.rawBody = body;
        this.headers = new ArrayList<BasicNameValuePair>();
        this.addHeader(new BasicNameValuePair("Host", this.host));
        this.addHeader(new BasicNameValuePair("Accept-Language",
            "en-us"));
        // Every field is assigned above because buildBody reads rawBody, method and params; the
        // body is built here just to measure it.
        if (this.method == HttpMethod.POST) {
            // Body length is the byte count of the UTF-8 text that SocketConnection sends.
            int contentLengthValue = this.buildBody().getBytes(Charset.forName(BaseHttpExecutor.ENCODING_UTF_8)).length;
            this.addHeader(new BasicNameValuePair("Content-Length",
                Integer.toString(contentLengthValue)));
            this.addHeader(new BasicNameValuePair("Content-Type",
                contentType));
        }
    }

    public String buildRequestLine() {
        StringBuilder builder = new StringBuilder();

        if (method == HttpMethod.GET) {
            SocketHttpExecutor.appendIfNotEmpty(builder, "",
                "GET", " ");
            SocketHttpExecutor.appendIfNotEmpty(builder, "",
                this.path,
                "");

            // For GET the encoding starts with '?', e.g. params a=1 and b="x y" give "?a=1&b=x+y",
            // so the line becomes "GET <path>?a=1&b=x+y HTTP/1.0".
            String query = BaseHttpExecutor.encodeParams(this.params, this.method);
            SocketHttpExecutor
                .appendIfNotEmpty(builder,
                    "",
                    query,
                    " ");
            // without a query the path still needs its separating space
            if (query.isEmpty()) {
                builder.append(' ');
            }
            SocketHttpExecutor.appendIfNotEmpty(builder, "",
                "HTTP/1.0", "\r\n");

        } else if (method == HttpMethod.POST) {
            // POST parameters are left to buildBody, so this line holds only method, path and
            // version.
            SocketHttpExecutor.appendIfNotEmpty(builder, "",
                "POST", " ");
            SocketHttpExecutor.appendIfNotEmpty(builder, "",
                this.path, " ");
            SocketHttpExecutor.appendIfNotEmpty(builder, "",
                "HTTP/1.0", "\r\n");
        } else {
            // Reached only when method is null, since the enum has just GET and POST; the message
            // then reads "null method is not supported".
            throw sneakyThrow(new MethodNotSupportedException(method + " method is not supported"));
        }
        return builder.toString();
    }

    /**
     * Replaces any header with the same name, compared case-insensitively, and appends the new one
     * at the end; prepareRequest can use this to override Host or Accept-Language.
     */
    public void addHeader(BasicNameValuePair newHeader) {
        String newHeaderName = newHeader.getName();
        for (BasicNameValuePair existingHeader : this.headers) {
            if (existingHeader.getName().equalsIgnoreCase(newHeaderName)) {
                this.headers.remove(existingHeader);
                // Leaving the loop right after remove keeps the for-each iterator from throwing
                // ConcurrentModificationException.
                break;
            }
        }
        this.headers.add(newHeader);
    }

    public String buildHeaders() {
        StringBuilder builder = new StringBuilder();
        for (BasicNameValuePair header : this.headers) {
            // A header whose value is null or empty is omitted entirely, e.g. Host when the URI
            // has no host.
            SocketHttpExecutor.appendIfNotEmpty(builder, header.getName() + ": ",
                header.getValue(), "\r\n");
        }
        return builder.toString();
    }

    public String buildBody() {
        String body = "";
        // A raw body takes precedence over parameters and is returned for GET as well as POST.
        if (this.rawBody != null) {
            body = this.rawBody;
        } else if (this.method == HttpMethod.POST && !this.params.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            SocketHttpExecutor.appendIfNotEmpty(builder, "",
                BaseHttpExecutor.encodeParams(this.params, this.method), "");
            body = builder.toString();
        }
        return body;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
