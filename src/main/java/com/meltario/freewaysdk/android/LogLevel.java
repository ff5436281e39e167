package com.meltario.freewaysdk.android;

/**
 * Define debug/error levels for logging.
 */
public enum LogLevel {
    /**
     * No logging - switch off.
     */
    NONE,
    /**
     * Error level logs.
     */
    ERROR,
    /**
     * Debug level logs.
     */
    DEBUG
}
