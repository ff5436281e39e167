package com.lorbefen.chatapp.club;

import com.lorbefen.chatapp.TestBackend;
import com.nebhale.jsonpath.JsonPath;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

/** Test helper: calls a route of the backend stand-in as another device of the given user would. */
class Clubs {
    static String api(String user, String path) throws IOException {
        URL url = new URL(TestBackend.server.url() + "/" + path + (path.contains("?") ? "&" : "?") + "token=" + TestBackend.server.signIn(user));
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** A club owned by the user, e.g. add("alice", "name=Hikers&description=Walks"); its id. */
    static int add(String user, String fields) throws IOException {
        return JsonPath.compile("$.data.club.club_id").read(api(user, "api/clubs/add?" + fields), Integer.class);
    }

    /** A new discussion (club chat) of the club with its first message; the chat's id. */
    static int discussion(String user, int clubId, String subject, String text) throws IOException {
        return JsonPath.compile("$.data.chat.chat_id").read(api(user, "api/messages/add?club_id=" + clubId + "&subject=" + subject + "&text=" + text), Integer.class);
    }
}
