/*
 * Checks the club discussion comments screen: a first page of 50 messages newest first, the next
 * page loaded when the last row shows, a reply that goes to the top and empties the input, and the
 * server's error shown for an empty reply. Clubs.add and Clubs.discussion make the club and its
 * discussion on the test backend, and the activity gets only the chat id inside its "chat" extra.
 */
package com.lorbefen.chatapp.club;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClubDiscussionCommentsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn(app, "alice");
    }

    @Test
    public void showsPagesAndSendsAReply() throws Exception {
        // The discussion starts with m0, then m1 to m50 follow: 51 messages, one more than a page.
        int chatId = Clubs.discussion("bob", Clubs.add("bob", "name=Hikers"), "Trip", "m0");
        for (int i = 1; i <= 50; i++) {
            TestBackend.api("bob", "api/messages/add?chat_id=" + chatId + "&text=m" + i);
        }
        // Only the id is set; the screen loads the rest from the server.
        Chat chat = new Chat();
        chat.setChatId(chatId);
        ClubDiscussionCommentsActivity activity = Robolectric.buildActivity(ClubDiscussionCommentsActivity.class,
                new Intent(app, ClubDiscussionCommentsActivity.class).putExtra("chat", new Gson().toJson(chat))).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lstMessages);
        TestBackend.waitFor(() -> list.getCount() == 50);
        assertEquals("m50", ((Message) list.getItemAtPosition(0)).getMessage());

        // Showing the last row loads the next page.
        list.setSelection(49);
        TestBackend.waitFor(() -> list.getCount() == 51);
        // Page 2 holds only the oldest message, m0, added at the end.
        assertEquals("m0", ((Message) list.getItemAtPosition(50)).getMessage());

        EditText reply = (EditText) activity.findViewById(R.id.txtReply);
        reply.setText("See you there");
        activity.findViewById(R.id.btnSendReply).performClick();
        TestBackend.waitFor(() -> "See you there".equals(((Message) list.getItemAtPosition(0)).getMessage()));
        // The last stored message is from the signed-in user, so the reply went out under that
        // account.
        List<Map<String, Object>> stored = TestBackend.server.messages.get(chatId);
        assertEquals("alice", stored.get(stored.size() - 1).get("from_username"));
        assertEquals("", reply.getText().toString());

        // An empty reply is refused by the server, whose message shows.
        activity.findViewById(R.id.btnSendReply).performClick();
        TestBackend.waitFor(() -> "Empty message".equals(ShadowToast.getTextOfLatestToast()));
    }
}
