/*
 * Delivers moment like and comment pushes as GCM broadcasts and checks what the app does in three
 * states: moments screen open, screen paused, and app terminated. The base class signs alice in
 * and stores moments on the server. push() broadcasts the intent and idles the main looper so the
 * receivers have run before each assertion.
 */
package com.lorbefen.chatapp.moment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MomentPushTest extends MomentsTestBase {

    /** A moment push as GCM delivers it. */
    private void push(String title, String from, int momentId) {
        // Action and package category match a GCM delivery. moment_id is sent as a String, like
        // the other extras.
        context.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("title", title).putExtra("from_username", from).putExtra("moment_id", String.valueOf(momentId))
                .putExtra("message", "nice"), null);
        // Runs the queued receiver work so the effects of the push are visible when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownDescription() {
        return ((TextView) activity.userMomentsFragment.getMomentViewDialog().getDialog().findViewById(R.id.txtMomentDescription)).getText().toString();
    }

    @Test
    public void momentPushesOpenTheMomentOrPostANotification() throws Exception {
        SettingsPreferences settings = new SettingsPreferences(context);
        // Alerts are enabled so a push may post a notification.
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_ALERT, "true");
        settings.save();
        int beach = moment("alice", "beach");
        int hills = moment("alice", "hills");
        // The screen shows alice's own moments, the ones the pushes refer to.
        open("alice");

        // The user's own like is ignored; another user's opens the moment in the open screen.
        push("MOMENT_LIKE", "alice", beach);
        // No moments/get request means the app ignored a like from the signed-in user.
        assertTrue(TestBackend.requests("api/moments/get").isEmpty());
        push("MOMENT_LIKE", "bob", beach);
        TestBackend.waitFor(() -> activity.userMomentsFragment.getMomentViewDialog().getDialog().isShowing());
        assertEquals("beach", shownDescription());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // While the screen is in the foreground the moment opens in place and no notification is
        // posted.
        assertEquals(0, notifications.size());

        // With no moments screen open, a notification that opens the moment.
        screen.pause();
        push("MOMENT_COMMENT", "bob", hills);
        assertEquals(1, notifications.size());
        // The notification is looked up by the moment id used as its id.
        Notification notification = notifications.getNotification(hills);
        assertEquals("bob commented your moment: nice", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved Intent carries alice's username. Passing it to open()
        // restarts the screen as tapping the notification would.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("alice", opens.getStringExtra("username"));
        open(opens);
        TestBackend.waitFor(() -> activity.userMomentsFragment.getMomentViewDialog().getDialog().isShowing());
        assertEquals("hills", shownDescription());

        // While the app isn't running, the last like and comment are remembered.
        screen.pause();
        // After onTerminate the pushes are stored rather than shown.
        ChatApp.getApp().onTerminate();
        push("MOMENT_LIKE", "carol", beach);
        push("MOMENT_COMMENT", "dave", hills);
        // A new SettingsPreferences reads what the receiver saved.
        settings = new SettingsPreferences(context);
        assertEquals(String.valueOf(beach), settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_LIKE_MOMENTID));
        assertEquals("carol", settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_LIKE_USERNAME));
        // Only checked to differ from "0", since the exact receive time varies.
        assertFalse("0".equals(settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_LIKE_RECEIVE_TIME)));
        assertEquals(String.valueOf(hills), settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_COMMENT_MOMENTID));
        assertEquals("dave", settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_COMMENT_USERNAME));
        assertFalse("0".equals(settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_COMMENT_RECEIVE_TIME)));
    }
}
