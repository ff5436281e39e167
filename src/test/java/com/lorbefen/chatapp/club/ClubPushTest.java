/*
 * Sends club pushes as ordered broadcasts and checks that each reaches the matching screen while
 * it is resumed, or else posts a notification whose intent opens that screen. setUp turns alerts
 * on and keeps the shadow notification manager so the count can be checked after each push. push
 * takes extras as name and value pairs; openNotification builds the activity from the latest
 * notification's saved intent. One test covers a new club message for an open discussion, the
 * other club invitations for an open club profile.
 */
package com.lorbefen.chatapp.club;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClubPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn(app, "alice");
        SettingsPreferences settings = new SettingsPreferences(app);
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_ALERT, "true");
        settings.save();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A push as GCM delivers it: an ordered broadcast with the title and its extras. */
    private void push(String title, String... extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title);
        // Extras come in pairs, name then value, so callers pass an even count.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendOrderedBroadcast(intent, null);
        // The condition is always true, so this returns after waitFor's first check.
        TestBackend.waitFor(() -> true);
    }

    /** The activity the last notification opens, started with its intent. */
    private <T extends android.app.Activity> T openNotification(Class<T> type) {
        // The last of all posted notifications is taken as the latest; its intent must target the
        // expected activity before that activity is built.
        Notification notification = notifications.getAllNotifications().get(notifications.size() - 1);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void clubMessageReloadsTheOpenDiscussionOrNotifies() throws Exception {
        // The discussion starts with one message, "first".
        int chatId = Clubs.discussion("bob", Clubs.add("bob", "name=Hikers"), "Trip", "first");
        Chat chat = new Chat();
        chat.setChatId(chatId);
        ActivityController<ClubDiscussionCommentsActivity> controller = Robolectric.buildActivity(ClubDiscussionCommentsActivity.class,
                new Intent(app, ClubDiscussionCommentsActivity.class).putExtra("chat", new Gson().toJson(chat))).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.lstMessages);
        TestBackend.waitFor(() -> list.getCount() == 1);

        // The message is stored on the server before the push, so a reload finds two.
        TestBackend.api("bob", "api/messages/add?chat_id=" + chatId + "&text=second");
        // The push's message carries the chat id that picks the discussion to update.
        String message = "{\"chat_id\":" + chatId + ",\"message\":\"second\"}";
        push("NEW_CLUB_MESSAGE", "from_username", "bob", "message", message);
        TestBackend.waitFor(() -> list.getCount() == 2);
        assertEquals(0, notifications.size());

        // Paused, the discussion no longer takes the push, so the same push posts a notification
        // instead.
        controller.pause();
        push("NEW_CLUB_MESSAGE", "from_username", "bob", "message", message);
        assertEquals(1, notifications.size());
        final ClubDiscussionCommentsActivity opened = openNotification(ClubDiscussionCommentsActivity.class);
        assertEquals(chatId, opened.getClubDiscussionCommentsFragment().getChat().getChatId());
        TestBackend.waitFor(() -> ((ListView) opened.findViewById(R.id.lstMessages)).getCount() == 2);
    }

    @Test
    public void invitationRefreshesTheOpenProfileOrNotifies() throws Exception {
        int id = Clubs.add("bob", "name=Hikers");
        ActivityController<ClubProfileActivity> controller = Robolectric.buildActivity(ClubProfileActivity.class,
                new Intent(app, ClubProfileActivity.class).putExtra("clubId", id)).setup();
        final TextView name = (TextView) controller.get().findViewById(R.id.txtClubName);
        TestBackend.waitFor(() -> "Hikers".equals(name.getText().toString()));

        // The name changes only on the server, so seeing it on screen proves the push reloaded the
        // club.
        TestBackend.server.clubs.get(id).put("name", "Night hikers");
        // An approval push naming the open club refreshes its profile and posts nothing.
        push("INVITE_CLUB_APPROVE", "club_id", String.valueOf(id), "message", "Welcome");
        TestBackend.waitFor(() -> "Night hikers".equals(name.getText().toString()));
        assertEquals(0, notifications.size());

        controller.pause();
        // An invitation push while the profile is paused posts one notification that opens that
        // club's profile.
        push("INVITE_CLUB_REQUEST", "club_id", String.valueOf(id), "message", "bob invites you to Hikers");
        assertEquals(1, notifications.size());
        final TextView openedName = (TextView) openNotification(ClubProfileActivity.class).findViewById(R.id.txtClubName);
        TestBackend.waitFor(() -> "Night hikers".equals(openedName.getText().toString()));
    }
}
