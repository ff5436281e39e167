/*
 * Holds what SocketHttpExecutor.parseHeaders extracts from a raw response, and formats it for
 * logging.
 */
package com.app.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ParsedResponse {
    /**
     * Byte offset just past the CR LF CR LF terminator, so the body begins here.
     */
    int headerLength;

    String statusLine;

    int statusCode;

    /**
     * Header pairs in arrival order; values keep any space that followed the colon.
     */
    final List<BasicNameValuePair> headers;

    ParsedResponse() {
        this.headers = new ArrayList<BasicNameValuePair>();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(headerLength).append(' ')
            .append(statusCode).append(' ').append(statusLine);
        for (BasicNameValuePair header : this.headers) {
            builder.append('\n').append(header.getName())
                .append(':').append(header.getValue());
        }
        return builder.toString();
    }

}
