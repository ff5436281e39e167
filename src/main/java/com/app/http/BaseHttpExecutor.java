package com.app.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.app.core.Component;
import com.app.util.Logger;

/**
 * Base for executors that turn an HttpRequest into an Event.
 */
public abstract class BaseHttpExecutor implements Component {

    public static final String ENCODING_UTF_8 = "UTF-8";

    abstract Event execute(HttpRequest request) throws IOException, URISyntaxException;

    /**
     * Escape and encode the parameter list
     *
     * @param params  list of parameters
     * @param reqType HTTP method type
     * @return escaped and encoded parameters
     */
    protected static String encodeParams(List params, HttpMethod reqType) {
        // An absent or empty list yields "" so callers can append the result unconditionally.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        if (reqType == HttpMethod.GET) {
            // Only GET gets the '?' prefix; POST uses the same text as a form body.
            buffer.append('?');
        }
        try {
            for (Object param : params) {
                BasicNameValuePair pair = (BasicNameValuePair) param;
                if (pair != null) {
                    String value = pair.getValue();
                    // Pairs with a null value are skipped entirely, name included.
                    if (value != null) {
                        buffer.append(pair.getName())
                            .append('=')
                            .append(URLEncoder.encode(value, ENCODING_UTF_8))
                            .append('&');
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logThrowable(e);
            return "";
        }
        // Drops the trailing '&'; if every pair was skipped it drops the '?' instead, and leaves an
        // empty POST buffer as it is.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Close any {@link Closeable} while eating up any {@link IOException}
     */
    public static final boolean closeQuietly(Closeable closeableStream) {
        // A null argument counts as success; the return is false only when close threw.
        if (closeableStream != null) {
            try {
                closeableStream.close();
            } catch (IOException e) {
                Logger.logThrowable(e);
                return false;
            }
        }
        return true;
    }
}
