package com.app.http;

/**
 * Defines a set of HTTP content types.
 */
public enum ContentType {
    /**
     * "application/x-www-form-urlencoded"
     */
    WEBFORM,

    /**
     * "application/json",
     */
    JSON;
}
