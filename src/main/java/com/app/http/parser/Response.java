package com.app.http.parser;

/**
 * A parsed response body and the number of bytes it was read from.
 */
public class Response {
    public final Object body;
    /**
     * The length the parser was given, passed through unchanged; the string parser does not count
     * the bytes it reads.
     */
    public final int length;

    public Response(Object body, int length) {
        this.body = body;
        this.length = length;
    }
}
