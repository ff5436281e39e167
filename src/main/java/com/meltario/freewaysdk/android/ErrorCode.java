package com.meltario.freewaysdk.android;

/**
 * Result codes of the SDK calls and of its initialization.
 */
public enum ErrorCode {
    /**
     * Success; the Delegate callbacks receive it when things went through.
     */
    NONE,
    INVALID_ARGUMENT,
    INVALID_STATE,
    DEVICE_OFFLINE,
    INELIGIBLE,
    UNKNOWN,
    DEVKEY_INVALID,
    SERVER_UNAVAILABLE
}
