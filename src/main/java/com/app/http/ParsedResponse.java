package com.app.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Parsed status line and headers; headerLength marks where the body starts in the raw bytes.
 */
class ParsedResponse {
    int headerLength;

    String statusLine;

    int statusCode;

    final List headers;

    ParsedResponse() {
        this.headers = new ArrayList();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(headerLength).append(' ')
            .append(statusCode).append(' ').append(statusLine);
        for (Object temp : this.headers) {
            BasicNameValuePair header = (BasicNameValuePair) temp;
            builder.append('\n').append(header.getName())
                .append(':').append(header.getValue());
        }
        return builder.toString();
    }

}
