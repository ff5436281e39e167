package com.app.util;

/*
 * This class is lightweight data structure to be stored in queue
 */
final class LogEntry {

    final String message;
    final long timestamp;

    public LogEntry(String message, long timestamp) {
        this.message = message;
        this.timestamp = timestamp;
    }
}
