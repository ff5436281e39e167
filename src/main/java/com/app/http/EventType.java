package com.app.http;

/**
 * A set of event types that is delivered to a ResponseHandler.
 */
public enum EventType {
    /**
     * Delivered before a repeated attempt; Event.status holds the retries left.
     */
    RETRY,

    PROGRESS,

    /**
     * HTTP 2xx response. Normal response.
     */
    SUCCESS,

    /**
     * Request failed, for example no network or a non-2xx status
     */
    FAIL,

    /**
     * Has no producer in these files.
     */
    CANCEL,
    
    /**
     * The request threw and no retry succeeded; data holds the exception.
     */
    ERROR;
}
