/*
 * Wraps android.util.Log behind one process-wide level that any thread may change at any time.
 * enabled compares enum order: a message passes when the current level is declared at or after the
 * level it needs, so LogLevel must list NONE, ERROR and DEBUG in that order for the documented
 * filtering. Every method checks before formatting, so filtered messages cost no string building.
 */
package com.meltario.freewaysdk.android.utils;

import android.util.Log;

import com.meltario.freewaysdk.android.LogLevel;

/**
 * Console logging of the SDK, filtered by its LogLevel: DEBUG shows everything, ERROR only
 * warnings and errors, NONE nothing. Messages are printed as given, followed by their arguments.
 */
public final class Logger {

    /**
     * volatile, so a setLevel on one thread is seen by loggers on other threads.
     */
    private static volatile LogLevel level = LogLevel.ERROR;

    private Logger() {
    }

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    private static boolean enabled(LogLevel needed) {
        return level.compareTo(needed) >= 0;
    }

    private static String format(String msg, Object... args) {
        // String.valueOf prints a null msg as "null". Each argument is appended after a space, so
        // format("lookup", "a", 3) gives "lookup a 3".
        StringBuilder builder = new StringBuilder(String.valueOf(msg));
        // args is null only when a caller passes a null array explicitly.
        if (args != null) {
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
        }
        return builder.toString();
    }

    public static void log(String tag, String msg, Object... args) {
        if (enabled(LogLevel.DEBUG)) {
            // Logged at info priority, yet it is shown only when the level is DEBUG.
            Log.i(tag, format(msg, args));
        }
    }

    public static void debug(String tag, String msg, Object... args) {
        if (enabled(LogLevel.DEBUG)) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void logWarning(String tag, String msg, Object... args) {
        if (enabled(LogLevel.ERROR)) {
            Log.w(tag, format(msg, args));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled(LogLevel.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logError(Throwable throwable) {
        if (enabled(LogLevel.ERROR)) {
            // The tag is always "Logger", and the throwable's stack trace is attached to the
            // entry.
            Log.e(Logger.class.getSimpleName(), String.valueOf(throwable), throwable);
        }
    }

    public static void logException(Exception exception) {
        logError(exception);
    }
}
