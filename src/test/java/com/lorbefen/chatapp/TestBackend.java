package com.lorbefen.chatapp;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import java.io.IOException;
import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one backend stand-in for the whole test JVM (Service's and Feed's base URLs are read
 * once), reset before each test, and the signed-in state the app reads from SettingsPreferences.
 */
public class TestBackend {
    public static BackendServer server;

    /** Starts the stand-in once and points the app at it, or resets it to its seed. */
    public static BackendServer start() throws IOException {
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

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
