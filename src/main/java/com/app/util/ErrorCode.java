/*
 * Failure categories that a NetworkException stores alongside its message and cause.
 */
package com.app.util;

public enum ErrorCode {
    JUICE_INITIALIZATION_ERROR,
    JUICE_INSTANTIATION_ERROR,

    PARSE_FAILED,
    UNKNOWN,
    SSL_EXCEPTION,
    KEYSTORE_CERT_EXCEPTION
}
