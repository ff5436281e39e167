package com.app.util;

/**
 * Unchecked wrapper that pairs a cause with an ErrorCode2 category, so callers can tell failures
 * apart by code.
 */
public class NetworkException extends RuntimeException {

    protected ErrorCode2 errorCode;

    public NetworkException(ErrorCode2 errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }
}
