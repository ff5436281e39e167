package com.lorbefen.chatapp.club;

import com.lorbefen.chatapp.TestBackend;
import com.nebhale.jsonpath.JsonPath;

import java.io.IOException;

/** Test helper: clubs and their discussions made on the backend stand-in by other users. */
class Clubs {
    /** A club owned by the user, e.g. add("alice", "name=Hikers&description=Walks"); its id. */
    static int add(String user, String fields) throws IOException {
        // Fields are put into the query as they are, so they must already be URL-encoded, e.g.
        // "Hiking+far" for a name with a space.
        return JsonPath.compile("$.data.club.club_id").read(TestBackend.api(user, "api/clubs/add?" + fields), Integer.class);
    }

    /** A new discussion (club chat) of the club with its first message; the chat's id. */
    static int discussion(String user, int clubId, String subject, String text) throws IOException {
        // Subject and text are appended unencoded, so neither may hold & or = of its own.
        return JsonPath.compile("$.data.chat.chat_id").read(TestBackend.api(user, "api/messages/add?club_id=" + clubId + "&subject=" + subject + "&text=" + text), Integer.class);
    }
}
