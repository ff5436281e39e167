package com.app.http;

/**
 * A set of http methods
 */
public enum HttpMethod {
    /**
     * Only these two methods are built by RequestBuilder; any other value makes it throw.
     */
    GET,
    POST;


}
