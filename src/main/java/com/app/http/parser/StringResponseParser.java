/*
 * Collects the whole stream in 1 KB reads and decodes it as UTF-8; a read failure is logged and
 * yields null.
 */
package com.app.http.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.app.util.Logger;

/**
 * Reads the body as UTF-8 text.
 */
public class StringResponseParser implements ResponseSource {

    @Override
    public Response parse(InputStream in, int length) {
        // Clamped because a negative size makes the constructor throw; length only sizes the
        // buffer and is stored as given, while reading stops at end of stream.
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(length, 0));
        byte[] buffer = new byte[1024];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            return new Response(output.toString("UTF-8"), length);
        } catch (IOException e) {
            Logger.logThrowable(e);
            return null;
        }
    }
}
