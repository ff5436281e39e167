/*
 * Immutable outcome handed to a ResponseHandler: event kind, HTTP status or retry count, parsed
 * response, and extra data such as ErrorType or exception.
 */
package com.app.http;

import com.app.http.parser.Response;

public class Event {
    public final EventType type;
    public final int status;
    public final Object data;
    public final Response response;

    public Event(EventType type, int status, Response response, Object data) {
        this.type = type;
        this.status = status;
        this.response = response;
        this.data = data;
    }
}
