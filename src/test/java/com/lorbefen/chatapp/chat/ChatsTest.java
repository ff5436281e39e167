/*
 * Exercises the chats list of the home screen under Robolectric, against the test backend that
 * ChatTestBase starts and signs in before each test. Each test seeds chats through backend routes,
 * builds HomeActivity with startHome, which picks up the list view and the ChatsAdapter the screen
 * already filled, then waits with TestBackend.waitFor for the adapter to settle before driving
 * rows, dialogs and buttons. Checks cover the cache shown before the first server page, pages of
 * 50 chats, refresh, deletion that hangs on the server's answer, opening a chat or an avatar's
 * profile, and starting a chat from picked contacts.
 */
package com.lorbefen.chatapp.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.contacts.ProfileActivity;
import com.lorbefen.chatapp.contacts.SelectContactsActivity;
import com.lorbefen.chatapp.home.ChatsFragment;
import com.lorbefen.chatapp.home.HomeActivity;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.ChatsList;
import com.lorbefen.chatapp.preferences.ChatsCache;
import com.lorbefen.chatapp.service.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest extends ChatTestBase {
    /**
     * Set by startHome; every test calls it before reading these three fields.
     */
    private HomeActivity home;
    private ListView lstChats;
    private ChatsAdapter adapter;

    /**
     * setup() runs the activity through create, start and resume, which sends the first chats
     * request; the adapter is read back from the list so the test sees the same one the fragment
     * fills.
     */
    private void startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        lstChats = (ListView) home.findViewById(R.id.lstChats);
        adapter = (ChatsAdapter) lstChats.getAdapter();
    }

    /**
     * Renders the row with no recycled view and reads one child's text, so rowText(0,
     * R.id.txtUnread) gives the unread count exactly as the row would show it.
     */
    private String rowText(int position, int id) {
        return ((TextView) adapter.getView(position, null, lstChats).findViewById(id)).getText().toString();
    }

    /**
     * Cache first, then server pages of 50, paging on the last row, and a refresh that starts over
     * from page 1.
     */
    @Test
    public void listShowsCacheThenServerPagesAndRefreshes() throws Exception {
        // 51 chats: a full first page of 50 and one chat left for page 2.
        for (int i = 0; i < 51; i++) {
            newChat("bob", "alice", "hi " + i);
        }
        // One cached chat, id 7, that the server never made, so seeing it proves the screen showed
        // the cache.
        ChatsCache cache = new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE);
        cache.setCacheChats(new Gson().fromJson("[{\"chatId\":7,\"participants\":[{\"username\":\"alice\"},{\"username\":\"dave\"}]}]", ChatsList.class));
        cache.save();

        synchronized (server) { // the stand-in answers once the cached chat was seen
            startHome();
            assertEquals(7, adapter.getChatsList().get(0).getChatId());
            assertEquals("dave", rowText(0, R.id.txtUsername));
        }
        // The first page replaces the cache: 50 rows and no chat 7, with the newest chat, started
        // with "hi 50", on top.
        TestBackend.waitFor(() -> adapter.getCount() == 50);
        assertEquals("bob", rowText(0, R.id.txtUsername));
        assertEquals("hi 50", rowText(0, R.id.txtMessage));
        // Each chat was started by the other side with one message, so one unread.
        assertEquals("1", rowText(0, R.id.txtUnread));
        assertFalse(rowText(0, R.id.txtTimestamp).isEmpty());

        // The last row shown asks for the next page, and again after a page that added a chat.
        adapter.getView(49, null, lstChats);
        // Rendering row 49, the last of 50, asked for page 2, which adds the 51st chat.
        TestBackend.waitFor(() -> adapter.getCount() == 51);
        // Row 50 is now the last, so page 3 is asked for; with all 51 chats already shown it comes
        // back empty.
        adapter.getView(50, null, lstChats);
        Feed.ChatsFeed feed = ChatsFragment.getActiveChatsFragment().getChatsFeed();
        // Three requests and an idle feed mean page 3 has been answered before the next check.
        TestBackend.waitFor(() -> TestBackend.requests("api/messages/open_chats").size() == 3 && !feed.isWorking());
        adapter.getView(50, null, lstChats); // after an empty page: no request
        assertFalse(feed.isWorking());

        // The left action button refreshes: a fourth request for page 1, and the list is back to
        // 50 rows, so refresh replaces rather than appends.
        home.findViewById(R.id.actionBtnLeft1).performClick();
        TestBackend.waitFor(() -> TestBackend.requests("api/messages/open_chats").size() == 4 && adapter.getCount() == 50);
        assertEquals("1", TestBackend.requests("api/messages/open_chats").get(3).param("page"));
    }

    /**
     * Long-presses the row (id passed equal to the position) and confirms the latest dialog with
     * its positive button, so no other dialog may open in between.
     */
    private void deleteRow(int position) {
        lstChats.getOnItemLongClickListener().onItemLongClick(lstChats, null, position, position);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * A confirmed delete removes the row and the cached chat only once the server accepts it; when
     * the server answers an error its message shows and the row stays.
     */
    @Test
    public void deleteChatOnlyAfterTheServerAgrees() throws Exception {
        int withBob = newChat("bob", "alice", "a");
        int withCarol = newChat("carol", "alice", "b");
        startHome();
        TestBackend.waitFor(() -> adapter.getCount() == 2);

        // Rows are newest first, so row 1 is the chat started earlier.
        deleteRow(1);
        TestBackend.waitFor(() -> adapter.getCount() == 1);
        assertEquals(withCarol, adapter.getChatsList().get(0).getChatId());
        // The server takes the signed-in user out of the chat's participants; the chat itself
        // stays in server.chats, which participants() reads.
        assertFalse(participants(withBob).contains("alice"));
        assertEquals(1, new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE).getCacheChats().size());

        // With the chat gone from the server, its delete route answers "Chat not found".
        server.chats.remove(withCarol);
        deleteRow(0);
        TestBackend.waitFor(() -> ("Chat not found: " + withCarol).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, adapter.getCount());
    }

    /**
     * Leaving the list right after confirming must still remove the chosen chat, by id, with no
     * error shown.
     */
    @Test
    public void aChatDeletedWhileTheListIsLeftIsTheOneRemoved() throws Exception {
        int withBob = newChat("bob", "alice", "a");
        int withCarol = newChat("carol", "alice", "b");
        startHome();
        TestBackend.waitFor(() -> adapter.getCount() == 2);

        deleteRow(1);
        // The server's answer now arrives while the fragment is no longer shown.
        ChatsFragment.getActiveChatsFragment().onNavigatedFrom();
        // The overlay going away marks the delete request as finished.
        TestBackend.waitFor(() -> home.findViewById(R.id.progressOverlay).getVisibility() != View.VISIBLE);
        assertFalse(participants(withBob).contains("alice"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only the second chat is left in the cache, so the removal went by chat id and not by
        // position.
        ChatsList cached = new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE).getCacheChats();
        assertEquals(1, cached.size());
        assertEquals(withCarol, cached.get(0).getChatId());
    }

    /**
     * A row click opens the chat with its id in the "chat" extra; an avatar click opens that
     * user's profile, and an unknown user shows the server's error.
     */
    @Test
    public void openChatAndTheProfileOfItsAvatar() throws Exception {
        int chatId = newChat("bob", "alice", "hello");
        startHome();
        TestBackend.waitFor(() -> adapter.getCount() == 1);

        lstChats.performItemClick(null, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(chatId, new Gson().fromJson(open.getStringExtra("chat"), Chat.class).getChatId());
        // Robolectric only records started activities, so the recorded intent is built into an
        // activity here.
        ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class, open).setup().get();
        // The chat started with one message, so one loaded message shows the details screen
        // fetched it.
        TestBackend.waitFor(() -> details.getChatDetailsFragment().getChat().getMessages().size() == 1);

        adapter.getView(0, null, lstChats).findViewById(R.id.imgAvatar).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals("bob", profile.getStringExtra("username"));
        ProfileActivity bob = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        // The full name comes from the server's profile of that user, so seeing it proves the
        // profile was loaded.
        TestBackend.waitFor(() -> "Bob Baker".equals(((TextView) bob.findViewById(R.id.txtName)).getText().toString()));

        Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class).putExtra("username", "nobody")).setup();
        TestBackend.waitFor(() -> "User not found: nobody".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Picking a user who already has a chat opens that cached chat; picking one without starts an
     * unsaved chat that the first message creates.
     */
    @Test
    public void newChatFindsTheCachedChatOrStartsOne() throws Exception {
        int withBob = newChat("bob", "alice", "x");
        startHome();
        TestBackend.waitFor(() -> adapter.getCount() == 1);

        home.findViewById(R.id.actionBtnRight2).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.lstContacts);
        // Two contacts are listed for the signed-in user; position 0 is the one who already has a
        // chat.
        TestBackend.waitFor(() -> contacts.getCount() == 2);
        contacts.performItemClick(null, 0, 0); // bob
        picker.findViewById(R.id.actionBtnRight2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed back to home by hand, since the two activities were built
        // separately.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Chat found = new Gson().fromJson(shadowOf(home).getNextStartedActivity().getStringExtra("chat"), Chat.class);
        assertEquals(withBob, found.getChatId());

        // Sends the picker's answer straight in, as the JSON list of users it returns, for a user
        // with no chat yet.
        home.onActivityResult(ChatsFragment.REQUEST_SELECT_CONTACTS, Activity.RESULT_OK,
                new Intent().putExtra("users", "[{\"username\":\"carol\"}]"));
        Intent open = shadowOf(home).getNextStartedActivity();
        // Chat id 0 marks a chat not yet on the server.
        assertEquals(0, new Gson().fromJson(open.getStringExtra("chat"), Chat.class).getChatId());
        ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class, open).setup().get();
        // Sending from the unsaved chat creates it on the server; the fragment then takes the new
        // chat's id.
        details.getChatDetailsFragment().sendMessage("hi carol", null);
        TestBackend.waitFor(() -> details.getChatDetailsFragment().getChat().getChatId() != 0);
        int started = details.getChatDetailsFragment().getChat().getChatId();
        assertTrue(participants(started).contains("alice") && participants(started).contains("carol"));
        // The new chat holds exactly the sent text and nothing else.
        assertEquals(1, server.messages.get(started).size());
    }
}
