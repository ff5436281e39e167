/*
 * Drives HomeActivity, plus ProfileActivity, under Robolectric against the backend. setUp starts
 * the server and creates the chats through StartApp.createChats. The first test signs alice in and
 * checks the chat list, unread count, title, the static home reference, the running flag, the
 * last-open time and the chats cache. The second checks that ProfileActivity hides its action bar
 * after taking a result. The third runs signed out and expects the server's error as a toast.
 */
package com.lorbefen.chatapp.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.StartApp;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.contacts.ProfileActivity;
import com.lorbefen.chatapp.model.ChatsList;
import com.lorbefen.chatapp.preferences.ChatsCache;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the app starts on HomeActivity with the signed-in user's chats and unread count. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        StartApp.createChats();
    }

    /**
     * Reads a TextView's text by id; fails with a cast error if the view is another kind.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheChatsOfTheSignedInUserAndTheUnreadCount() throws Exception {
        ChatApp app = ChatApp.getApp();
        TestBackend.signIn(app, "alice");
        // setup() runs the activity through create, start and resume. The list fills
        // asynchronously afterwards.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.lstChats);

        // Waits for two rows, the number of chats createChats gives alice according to the
        // assertions below.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Unread messages: 2", text(home, R.id.txtUnreadChats));
        assertEquals("ChatApp", text(home, R.id.txtTitle));
        assertSame(home, HomeActivity.getHomeActivity());
        assertTrue(ChatApp.isRunning());
        // Opening the app writes a last-open time other than "0".
        assertNotEquals("0", new SettingsPreferences(app).getPreference(SettingsPreferences.SETTINGS_KEY_LAST_APP_OPEN_TIME));
        // The chats are cached for the next start.
        ChatsList cached = new ChatsCache(app, ChatsCache.FILENAME_CHATS_CACHE).getCacheChats();
        // The cache counts the same two unread chats for the signed-in user that the screen shows.
        assertEquals(2, cached.countUnread(app.getSignedInUser()));
    }

    @Test
    public void aScreenWithoutFragmentsTakesAResultAndHidesItsActionBar() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(ChatApp.getApp(), ProfileActivity.class).putExtra("username", "bob")).setup().get();
        // Request code 1 with RESULT_OK and null data, so the screen must accept a missing result
        // intent.
        profile.onActivityResult(1, Activity.RESULT_OK, null);
        profile.hideActionBar();
        // Runs two seconds of main-looper time, so work queued by hideActionBar finishes before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, profile.findViewById(R.id.chatappActionBar).getVisibility());
    }

    @Test
    public void signedOutTheServerErrorIsShownAndTheOverlayHidden() throws Exception {
        // Precondition: nobody is signed in for this test.
        assertNull(ChatApp.getApp().getSignedInUser());
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The error toast appears asynchronously, after the server answers.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) home.findViewById(R.id.lstChats)).getAdapter().getCount());
        // Either GONE or INVISIBLE passes: the overlay only has to be off screen.
        assertTrue(home.findViewById(R.id.progressOverlay).getVisibility() != android.view.View.VISIBLE);
    }
}
