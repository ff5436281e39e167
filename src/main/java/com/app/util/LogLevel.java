package com.app.util;

/**
 * Ordered from least to most output; callers compare levels with compareTo.
 */
public enum LogLevel {
    SILENT,// Disable logging
    DEFAULT,// Filter d, i and v logs
    VERBOSE// Show all logs
}
