package com.app.http.parser;

import java.io.InputStream;

/**
 * Turns the body bytes of a response into a Response.
 */
public interface ResponseSource {
    /**
     * length is only a size hint; the string parser reads to end of stream and treats a negative
     * length as zero.
     */
    Response parse(InputStream in, int length);
}
