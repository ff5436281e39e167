package com.lorbefen.chatapp;

import android.util.Log;

import com.app.context.ApplicationContextHolder;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.freeway.AutoSponsoringManager;
import com.lorbefen.chatapp.freeway.StatusNotificationManager;
import com.lorbefen.chatapp.model.User;
import com.lorbefen.chatapp.preferences.SettingsPreferences;
import com.lorbefen.chatapp.utils.LocationUtils;
import com.meltario.freewaysdk.android.Delegate;
import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.Session;
import com.meltario.freewaysdk.android.web.UrlBuilder;
import com.nebhale.jsonpath.JsonPath;

/**
 * The application: the signed-in state kept in SettingsPreferences, and the parts started once per
 * process (location updates and, with freeway_use on, the Freeway session).
 */
public class ChatApp extends ApplicationContextHolder {

    // Settings (JVM system properties): the app's Freeway keys and the Freeway host.
    private static final String SETTING_FREEWAY_HOST = "chatapp.freeway.host";
    private static final String SETTING_FREEWAY_PUBLIC_KEY = "chatapp.freeway.public_key";
    private static final String SETTING_FREEWAY_PRIVATE_KEY = "chatapp.freeway.private_key";

    /**
     * Null until onCreate runs; getApp callers rely on the Application being created first.
     */
    private static ChatApp app;
    /**
     * Android calls onTerminate only in emulated processes, so on a device this stays true until
     * the process is killed.
     */
    private static boolean running;

    public boolean freewayUse;
    // 1 ready, 0 pending, -1 failed; set from the SDK's thread, read by requests on the main thread.
    public volatile int freewayInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        running = true;
        LocationUtils.startLocationUpdates(this);
        // parseBoolean gives false for a missing or non-"true" value, so Freeway stays off unless
        // the setting is exactly true, in any case.
        freewayUse = Boolean.parseBoolean(new SettingsPreferences(this).getPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_USE));
        if (freewayUse) {
            freewayInitialize();
        }
    }

    @Override
    public void onTerminate() {
        running = false;
        super.onTerminate();
    }

    public static ChatApp getApp() {
        return app;
    }

    public static boolean isRunning() {
        return running;
    }

    public String getToken() {
        return new SettingsPreferences(this).getPreference(SettingsPreferences.SETTINGS_KEY_TOKEN);
    }

    /**
     * The signed-in user, from the server's JSON of the user stored at sign-in; null when signed out.
     */
    public User getSignedInUser() {
        String userJson = new SettingsPreferences(this).getPreference(SettingsPreferences.SETTINGS_KEY_USER);
        // Read and parsed from preferences again on every call; nothing is cached.
        return userJson == null ? null : JsonPath.compile("$").read(userJson, User.class);
    }

    public void storeAppOpenTime() {
        SettingsPreferences settingsPreferences = new SettingsPreferences(this);
        settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_APP_OPEN_TIME, String.valueOf(System.currentTimeMillis()));
        settingsPreferences.save();
    }

    public int getAppnotificationIconResID() {
        return R.drawable.ic_app_notification;
    }

    /**
     * Starts the Freeway SDK; requests wait while freewayInitialized is 0. On success the status
     * callback is registered and the sponsoring timer started with the freeway_interval setting.
     */
    public void freewayInitialize() {
        // Set back to pending first, so a second call after a failure makes requests wait again.
        freewayInitialized = 0;
        // When the property is unset, the SDK keeps the host it already has.
        UrlBuilder.setHost(System.getProperty(SETTING_FREEWAY_HOST, UrlBuilder.getHost()));
        ErrorCode error = Session.initialize(System.getProperty(SETTING_FREEWAY_PUBLIC_KEY, ""),
                System.getProperty(SETTING_FREEWAY_PRIVATE_KEY, ""), new Delegate() {
            @Override
            public void beforeInitialization(ErrorCode errorCode) {
                // Only a failure is recorded here; readiness waits for onInitializationComplete.
                if (errorCode != ErrorCode.NONE) {
                    freewayInitialized = -1;
                }
            }

            @Override
            public void onInitializationComplete(ErrorCode errorCode) {
                Log.d("ChatApp", "Freeway initialization: " + errorCode);
                if (errorCode != ErrorCode.NONE) {
                    freewayInitialized = -1;
                    return;
                }
                // Marked ready before the steps below, so if parseInt throws the state still reads
                // 1 while the status callback and timer are not set up.
                freewayInitialized = 1;
                StatusNotificationManager.getInstance().registerStatusCallback();
                // parseInt throws NumberFormatException when freeway_interval is unset or not a
                // number, and this runs inside the SDK's callback.
                int interval = Integer.parseInt(new SettingsPreferences(ChatApp.this).getPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_INTERVAL));
                AutoSponsoringManager.getInstance(ChatApp.this, false, interval).startTimer();
            }
        }, this);
        // Covers a failure returned by the call itself, not only one reported through the
        // delegate.
        if (error != ErrorCode.NONE) {
            freewayInitialized = -1;
        }
    }
}
