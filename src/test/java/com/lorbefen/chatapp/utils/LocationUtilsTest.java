package com.lorbefen.chatapp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the location updates ChatApp starts. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static List<String> sentProperties(BackendServer server) {
        List<String> sent = new ArrayList<String>();
        for (BackendServer.Request r : server.log) {
            if (r.path.equals("api/profile/set_property")) {
                sent.add(r.param("property") + "=" + r.param("value"));
            }
        }
        return sent;
    }

    @Test
    public void fixIsSavedAndSentUnlessTheBruteLocationIsOn() throws Exception {
        final BackendServer server = TestBackend.start();
        ChatApp app = ChatApp.getApp();
        TestBackend.signIn(app, "alice");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(manager).simulateLocation(fix(48.85, 2.35));
        // The last known position changes once both properties are stored.
        TestBackend.waitFor(() -> new LatLng(48.85, 2.35).equals(LocationUtils.getLastKnownLatLng()));
        assertEquals("[latitude=48.85, longitude=2.35]", sentProperties(server).toString());
        assertEquals(new LatLng(48.85, 2.35), LocationUtils.getLatLng(app));

        SettingsPreferences settings = new SettingsPreferences(app);
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_ENABLE_BRUTE_LOCATION, "true");
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_BRUTE_LATITUDE, "1.5");
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_BRUTE_LONGITUDE, "2.5");
        settings.save();
        // Updates were asked for at most every 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        shadowOf(manager).simulateLocation(fix(51.5, -0.12));
        TestBackend.waitFor(() -> new LatLng(51.5, -0.12).equals(LocationUtils.getTrueLocation(app)));
        Thread.sleep(200);
        TestBackend.waitFor(() -> true);
        assertEquals(2, sentProperties(server).size());
        assertEquals(new LatLng(1.5, 2.5), LocationUtils.getLatLng(app));
    }
}
