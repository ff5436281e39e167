/*
 * Stand-in for the Google Analytics v3 SDK's EasyTracker, which no registry serves. Analytics is
 * the host's service: this plain stand-in keeps the fields set on it and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    private final Map<String, String> fields = new HashMap<String, String>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Sets a field that every later hit would carry, as "&cd" for the screen name. */
    public void set(String key, String value) {
        fields.put(key, value);
    }

    /** Takes a hit built by MapBuilder; nothing is sent. */
    public void send(Map<String, String> params) {
    }
}
