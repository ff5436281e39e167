package com.lorbefen.chatapp.chat;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.home.ChatsFragment;
import com.lorbefen.chatapp.model.Chat;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backendstub.BackendServer;

/** Shared by the chats tests: alice signed in against a fresh stand-in, and chats made through its routes. */
public abstract class ChatTestBase {
    Context context;
    BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        TestBackend.signIn(context, "alice");
        // Screens of earlier tests are never paused: they must not take the pushes of this one.
        ChatsFragment.setActiveChatsFragment(null);
        ChatDetailsActivity.setForegroundChat(null);
    }

    /** Calls a route of the stand-in as the given user; answers its "data". */
    JsonObject api(String user, String route, String params) throws Exception {
        // The route and params are joined with "?", so callers must pass params already
        // URL-encoded. A reply without a "data" member gives null.
        return new Gson().fromJson(TestBackend.api(user, route + "?" + params), JsonObject.class).getAsJsonObject("data");
    }

    /** A new chat of the sender with the other user, started with the text; answers its id. */
    int newChat(String from, String to, String text) throws Exception {
        // "%5B0%5D" is the encoded "[0]", so the other user goes as participants[0]. Only the text
        // is encoded, so user names must need no encoding.
        return api(from, "api/messages/add", "participants%5B0%5D=" + to + "&text=" + java.net.URLEncoder.encode(text, "UTF-8")).getAsJsonObject("chat").get("chat_id").getAsInt();
    }

    /**
     * Reads the server's stored chat directly rather than through a route, so it sees a removal
     * even when the app showed none.
     */
    List<String> participants(int chatId) {
        List<String> names = new ArrayList<String>();
        for (Object p : (List<?>) server.chats.get(chatId).get("participants")) {
            names.add((String) ((Map<?, ?>) p).get("username"));
        }
        return names;
    }


    /**
     * Only the first two names are used; fewer than two throws ArrayIndexOutOfBoundsException.
     * setup() resumes the screen, so it counts as the foreground chat.
     */
    ActivityController<ChatDetailsActivity> openChat(int chatId, String... participants) {
        Chat chat = new Gson().fromJson(String.format("{\"chatId\":%d,\"participants\":[{\"username\":\"%s\"},{\"username\":\"%s\"}]}",
                chatId, participants[0], participants[1]), Chat.class);
        return Robolectric.buildActivity(ChatDetailsActivity.class,
                new Intent(context, ChatDetailsActivity.class).putExtra("chat", new Gson().toJson(chat))).setup();
    }
}
