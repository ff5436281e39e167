package com.lorbefen.chatapp;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one backend stand-in for the whole test JVM (Service's and Feed's base URLs are read
 * once), reset before each test, and the signed-in state the app reads from SettingsPreferences.
 */
public class TestBackend {
    /**
     * One server for the whole JVM; start() creates it, and the other helpers expect start() to
     * have run.
     */
    public static BackendServer server;

    /** Starts the stand-in once and points the app at it, or resets it to its seed. */
    public static BackendServer start() throws IOException {
        // Only the first call sets the URL properties, since the app reads them once; later calls
        // reset the same server.
        if (server == null) {
            server = new BackendServer();
            String url = server.start();
            System.setProperty("chatapp.backend.url", url);
            System.setProperty("chatapp.api.url", url);
        } else {
            server.reset();
        }
        return server;
    }

    /** Signs the user in on the stand-in and stores the token and user as a sign-in screen would. */
    public static void signIn(Context context, String username) {
        SettingsPreferences settings = new SettingsPreferences(context);
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_USERNAME, username);
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_TOKEN, server.signIn(username));
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_USER, new Gson().toJson(server.users.get(username)));
        settings.save();
    }

    /** Calls a route of the stand-in as another device of the given user would; answers the body. */
    public static String api(String user, String pathAndQuery) throws IOException {
        // The token is added with '&' or '?' depending on whether the path already has a query.
        URL url = new URL(server.url() + "/" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + server.signIn(user));
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter makes next() return the whole body; an empty body makes next()
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The requests that reached the stand-in on paths starting with the given one, in order. */
    public static List<BackendServer.Request> requests(String path) {
        List<BackendServer.Request> found = new ArrayList<BackendServer.Request>();
        // The log is iterated under its own monitor and copied, so callers read the copy without
        // the lock.
        synchronized (server.log) {
            for (BackendServer.Request r : server.log) {
                if (r.path.startsWith(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs what background work has posted to the main looper before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep lets background threads move on between checks.
            Thread.sleep(20);
        }
        // One last check after the deadline, failing with a message if it still does not hold.
        assertTrue("condition not met in time", condition.call());
    }
}
