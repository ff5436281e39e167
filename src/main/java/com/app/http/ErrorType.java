package com.app.http;

/**
 * General reasons for request failures
 */
public enum ErrorType {
    /*
     * no network connectivity available
     */
    NO_NETWORK,

    /*
     * network connectivity timed out
     */
    TIMEOUT,

    /*
     * network connectivity reached retry limit
     */
    RETRY_LIMIT_REACHED,

    /**
     * Carries no description of its own.
     */
    UNKNOWN,

    /*
     * http status response code returned was not 2xx
     */
    NO_2XX;
}
