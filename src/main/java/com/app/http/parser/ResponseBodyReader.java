package com.app.http.parser;

import java.io.InputStream;

/**
 * Reads a response body with the request's ResponseSource.
 */
public class ResponseBodyReader {
    private final ResponseSource source;

    public ResponseBodyReader(ResponseSource source) {
        this.source = source;
    }

    /**
     * Hands over the source's result as is, including null when the string parser fails to read.
     */
    public Response read(InputStream in, int length) {
        return source.parse(in, length);
    }
}
