package com.app.util;

/**
 * Unchecked wrapper that pairs a cause with an ErrorCode category, so callers can tell failures
 * apart by code.
 */
public class NetworkException extends RuntimeException {

    protected ErrorCode errorCode;

    public NetworkException(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }
}
