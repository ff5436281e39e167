/*
 * Drives the push receiver with ordered broadcasts built like GCM's and checks where each push
 * lands: the open chat screen, a notification, or the saved last-message settings. push sends the
 * broadcast and idles the main looper so the receiver and the UI work it posts have run before the
 * assertions. send adds a real message through the add route and returns its JSON for the push's
 * "message" extra. setting saves one key at once, so the next push already sees it.
 */
package com.lorbefen.chatapp.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.home.HomeActivity;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ChatTestBase {

    /** A push as GCM delivers it. */
    private void push(String title, String from, int chatId, String message) {
        // The category is the app's package, and chat_id goes as a string, as push extras arrive.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("title", title).putExtra("from_username", from).putExtra("chat_id", String.valueOf(chatId));
        // Typing pushes carry no message, so the extra is left out rather than sent empty.
        if (message != null) {
            intent.putExtra("message", message);
        }
        // Idling the main looper makes the receiver and everything it posted run before push
        // returns.
        context.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message sent on the stand-in, and its JSON as the push carries it. */
    private String send(String from, int chatId, String text) throws Exception {
        // The text goes into the query unencoded, so callers pass single plain words.
        return api(from, "api/messages/add", "chat_id=" + chatId + "&text=" + text).get("message").toString();
    }

    private void setting(String key, String value) {
        SettingsPreferences settings = new SettingsPreferences(context);
        settings.setPreference(key, value);
        settings.save();
    }

    /**
     * Both pushes post under the chat id, so the second notification replaces the first and must
     * take its sound from the current setting, not from the one it replaces.
     */
    @Test
    public void alertSoundTurnedOffIsNotKeptFromAnEarlierNotification() throws Exception {
        setting(SettingsPreferences.SETTINGS_KEY_ALERT, "true");
        setting(SettingsPreferences.SETTINGS_KEY_ALERT_SOUND, "true");
        int withBob = newChat("bob", "alice", "hi");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        push("NEW_MESSAGE", "bob", withBob, send("bob", withBob, "one"));
        assertNotNull(notifications.getNotification(withBob).sound);
        setting(SettingsPreferences.SETTINGS_KEY_ALERT_SOUND, "false");
        push("NEW_MESSAGE", "bob", withBob, send("bob", withBob, "two"));
        assertNull(notifications.getNotification(withBob).sound);
    }

    @Test
    public void pushReachesTheOpenChatOrPostsANotification() throws Exception {
        setting(SettingsPreferences.SETTINGS_KEY_ALERT, "true");
        int withBob = newChat("bob", "alice", "hi");
        int withCarol = newChat("carol", "alice", "yo");
        // The details screen for the first chat is resumed, so pushes for that chat go to it.
        ActivityController<ChatDetailsActivity> open = openChat(withBob, "alice", "bob");
        ChatDetailsFragment fragment = open.get().getChatDetailsFragment();
        TestBackend.waitFor(() -> fragment.getChat().getMessages().size() == 1);
        TextView txtTyping = (TextView) open.get().findViewById(R.id.txtTyping);
        // A typing push for the open chat shows the indicator, led by the sender's name.
        push("START_TYPING", "bob", withBob, null);
        assertEquals(View.VISIBLE, txtTyping.getVisibility());
        assertTrue(txtTyping.getText().toString().startsWith("bob"));
        // Typing in another chat must leave the open chat's indicator as it was.
        push("START_TYPING", "carol", withCarol, null);
        assertTrue(txtTyping.getText().toString().startsWith("bob"));
        push("STOP_TYPING", "bob", withBob, null);
        assertEquals(View.GONE, txtTyping.getVisibility());
        // A new message for the open chat is loaded into it, and no notification is posted.
        push("NEW_MESSAGE", "bob", withBob, send("bob", withBob, "news"));
        TestBackend.waitFor(() -> fragment.getChat().getMessages().size() == 2);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, notifications.size());

        // Chat screen left, chats list shown: a notification that opens the chat, and the list refreshed.
        open.pause();
        // Home is shown after the chat screen paused; its first chats request is awaited so the
        // later count of two is the push's refresh.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.waitFor(() -> TestBackend.requests("api/messages/open_chats").size() == 1);
        push("NEW_MESSAGE", "carol", withCarol, send("carol", withCarol, "ping"));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(withCarol);
        // The notification's intent opens ChatDetailsActivity with the chat as JSON in "chat".
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatDetailsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(withCarol, new Gson().fromJson(opens.getStringExtra("chat"), Chat.class).getChatId());
        TestBackend.waitFor(() -> TestBackend.requests("api/messages/open_chats").size() == 2);

        // Alerts off: nothing posted. App not running: the last message is remembered.
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        setting(SettingsPreferences.SETTINGS_KEY_ALERT, "false");
        // With alerts off and the app terminated, the push posts nothing and stores the chat id,
        // sender and receive time in settings.
        ChatApp.getApp().onTerminate();
        push("NEW_MESSAGE", "carol", withCarol, send("carol", withCarol, "later"));
        assertEquals(0, notifications.size());
        SettingsPreferences settings = new SettingsPreferences(context);
        assertEquals(String.valueOf(withCarol), settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MESSAGE_CHATID));
        assertEquals("carol", settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MESSAGE_USERNAME));
        assertTrue(settings.getPreference(SettingsPreferences.SETTINGS_KEY_LAST_MESSAGE_RECEIVE_TIME) != null);
    }
}
