/*
 * Part of the chat backend stand-in (see BackendServer): the chat and message routes under
 * api/messages.
 */
package backendstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatRoutes {
    static void register(final BackendServer s) {
        // The signed-in user's chats (or a club's chats with club_id), latest activity first.
        s.route("api/messages/open_chats", r -> {
            String me = r.me();
            int clubId = r.intParam("club_id", 0);
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> chat : s.chats.values()) {
                if (clubId != 0 ? clubId == (Integer) chat.get("club_id") : isParticipant(chat, me)) {
                    found.add(view(chat, me));
                }
            }
            Collections.reverse(found);
            return BackendServer.map("chats", BackendServer.page(found, r));
        });
        // A message to chat_id, or a new chat with participants[i] (the sender joins), or a new
        // club chat with club_id and subject; the message is the text, or the uploaded file.
        s.route("api/messages/add", r -> {
            String me = r.me();
            Map<String, Object> chat;
            if (r.param("chat_id") != null) {
                chat = chat(s, r.intParam("chat_id", 0));
            } else {
                chat = newChat(s, r, me);
            }
            Map<String, Object> message = addMessage(s, chat, me, r.param("text"), r.param("file"));
            return BackendServer.map("message", mine(message, me), "chat", view(chat, me));
        });
        // One page of a chat's messages, newest first.
        s.route("api/messages/history", r -> {
            String me = r.me();
            chat(s, r.intParam("chat_id", 0));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> message : s.messages.get(r.intParam("chat_id", 0))) {
                list.add(0, mine(message, me));
            }
            return BackendServer.map("messages", BackendServer.page(list, r));
        });
        // The signed-in user has read the chat: their unread count goes back to 0.
        s.route("api/messages/read", r -> {
            Map<String, Object> chat = member(s, r.intParam("chat_id", 0), r.me());
            participant(chat, r.me()).put("unread", 0);
            return BackendServer.map("chat", view(chat, r.me()));
        });
        // typing/start and typing/stop: who is typing in the chat is kept with it.
        s.route("api/messages/typing", r -> {
            Map<String, Object> chat = member(s, r.intParam("chat_id", 0), r.me());
            if (!chat.containsKey("typing")) {
                chat.put("typing", new ArrayList<String>());
            }
            @SuppressWarnings("unchecked")
            List<String> typing = (List<String>) chat.get("typing");
            typing.remove(r.me());
            if (r.pathArg.equals("start")) {
                typing.add(r.me());
            } else if (!r.pathArg.equals("stop")) {
                throw new BackendServer.ApiError("No such route: " + r.path);
            }
            return BackendServer.map("typing", typing);
        });
        // Closes the chat for username (the user deleting it, or a participant removed); a chat
        // with no participants left is gone.
        s.route("api/messages/close_chat", r -> {
            int chatId = r.intParam("chat_id", 0);
            Map<String, Object> chat = member(s, chatId, r.me());
            participants(chat).remove(participant(chat, r.required("username")));
            if (participants(chat).isEmpty()) {
                s.chats.remove(chatId);
                s.messages.remove(chatId);
            }
            return BackendServer.map("chat_id", chatId);
        });
        // The sender changes the text of a message (and the chat's subject, when given).
        s.route("api/messages/edit", r -> {
            Map<String, Object> chat = member(s, r.intParam("chat_id", 0), r.me());
            Map<String, Object> message = ownMessage(s, r);
            message.put("message", r.required("text"));
            if (r.param("subject") != null) {
                chat.put("subject", r.param("subject"));
            }
            return BackendServer.map("message", mine(message, r.me()));
        });
        // The sender deletes a message; the chat's last message becomes the one before it.
        s.route("api/messages/delete", r -> {
            Map<String, Object> chat = member(s, r.intParam("chat_id", 0), r.me());
            List<Map<String, Object>> list = s.messages.get((Integer) chat.get("chat_id"));
            list.remove(ownMessage(s, r));
            chat.put("last_message", list.isEmpty() ? null : list.get(list.size() - 1));
            return BackendServer.map("message_id", r.intParam("message_id", 0));
        });
        // invite/<username>: a participant adds a user to the chat.
        s.route("api/messages/invite", r -> {
            Map<String, Object> chat = member(s, r.intParam("chat_id", 0), r.me());
            if (isParticipant(chat, r.pathArg)) {
                throw new BackendServer.ApiError("Already in the chat: " + r.pathArg);
            }
            Map<String, Object> p = new LinkedHashMap<String, Object>(s.user(r.pathArg));
            p.put("unread", 0);
            participants(chat).add(p);
            return BackendServer.map("chat", view(chat, r.me()));
        });
        // get/<chat_id>: one chat of the signed-in user.
        s.route("api/messages/get", r -> {
            int chatId;
            try {
                chatId = Integer.parseInt(r.pathArg);
            } catch (NumberFormatException e) {
                throw new BackendServer.ApiError("Chat not found: " + r.pathArg);
            }
            return BackendServer.map("chat", view(member(s, chatId, r.me()), r.me()));
        });
    }

    /** The chat, if the user takes part in it. */
    static Map<String, Object> member(BackendServer s, int chatId, String me) throws BackendServer.ApiError {
        Map<String, Object> chat = chat(s, chatId);
        participant(chat, me);
        return chat;
    }

    static Map<String, Object> participant(Map<String, Object> chat, String username) throws BackendServer.ApiError {
        for (Map<String, Object> p : participants(chat)) {
            if (p.get("username").equals(username)) {
                return p;
            }
        }
        throw new BackendServer.ApiError("Not in the chat: " + username);
    }

    /** The request's message_id in its chat_id, if the signed-in user sent it. */
    static Map<String, Object> ownMessage(BackendServer s, BackendServer.Request r) throws BackendServer.ApiError {
        int messageId = r.intParam("message_id", 0);
        for (Map<String, Object> message : s.messages.get(r.intParam("chat_id", 0))) {
            if (((Number) message.get("message_id")).intValue() == messageId) {
                if (!message.get("from_username").equals(r.me())) {
                    throw new BackendServer.ApiError("Not your message: " + messageId);
                }
                return message;
            }
        }
        throw new BackendServer.ApiError("Message not found: " + messageId);
    }

    static Map<String, Object> chat(BackendServer s, int chatId) throws BackendServer.ApiError {
        Map<String, Object> chat = s.chats.get(chatId);
        if (chat == null) {
            throw new BackendServer.ApiError("Chat not found: " + chatId);
        }
        return chat;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> participants(Map<String, Object> chat) {
        return (List<Map<String, Object>>) chat.get("participants");
    }

    static boolean isParticipant(Map<String, Object> chat, String username) {
        for (Map<String, Object> p : participants(chat)) {
            if (p.get("username").equals(username)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> newChat(BackendServer s, BackendServer.Request r, String me) throws BackendServer.ApiError {
        Map<String, Object> chat = new LinkedHashMap<String, Object>();
        int id = s.nextId();
        chat.put("chat_id", id);
        chat.put("club_id", r.intParam("club_id", 0));
        chat.put("subject", r.param("subject") == null ? "" : r.param("subject"));
        List<Map<String, Object>> participants = new ArrayList<Map<String, Object>>();
        List<String> names = new ArrayList<String>();
        names.add(me);
        for (int i = 0; r.param("participants[" + i + "]") != null; i++) {
            if (!names.contains(r.param("participants[" + i + "]"))) {
                names.add(r.param("participants[" + i + "]"));
            }
        }
        for (String name : names) {
            Map<String, Object> p = new LinkedHashMap<String, Object>(s.user(name));
            p.put("unread", 0);
            participants.add(p);
        }
        chat.put("participants", participants);
        s.chats.put(id, chat);
        s.messages.put(id, new ArrayList<Map<String, Object>>());
        return chat;
    }

    /** Stores a message from the user in the chat; the other participants get it as unread. */
    static Map<String, Object> addMessage(BackendServer s, Map<String, Object> chat, String from, String text, String file)
            throws BackendServer.ApiError {
        if ((text == null || text.isEmpty()) && file == null) {
            throw new BackendServer.ApiError("Empty message");
        }
        Map<String, Object> user = s.user(from);
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("message_id", s.nextId());
        message.put("chat_id", chat.get("chat_id"));
        message.put("club_id", chat.get("club_id"));
        message.put("from_username", from);
        message.put("from_name", user.get("name"));
        message.put("from_gender", user.get("gender"));
        message.put("from_photo", user.get("prof_photo"));
        List<String> to = new ArrayList<String>();
        for (Map<String, Object> p : participants(chat)) {
            if (!p.get("username").equals(from)) {
                to.add((String) p.get("username"));
                p.put("unread", ((Number) p.get("unread")).intValue() + 1);
            }
        }
        message.put("to_usernames", to);
        message.put("message", file == null ? text : "");
        if (file != null) {
            message.put("files", Collections.singletonList(file));
        }
        message.put("date_created", BackendServer.now());
        s.messages.get((Integer) chat.get("chat_id")).add(message);
        chat.put("last_message", message);
        // Latest activity last, so open_chats lists it first.
        s.chats.remove(chat.get("chat_id"));
        s.chats.put((Integer) chat.get("chat_id"), chat);
        return message;
    }

    /** A message as the given user sees it. */
    static Map<String, Object> mine(Map<String, Object> message, String me) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(message);
        copy.put("is_me", me.equals(message.get("from_username")));
        return copy;
    }

    /** A chat as the given user sees it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> view(Map<String, Object> chat, String me) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(chat);
        if (chat.get("last_message") != null) {
            copy.put("last_message", mine((Map<String, Object>) chat.get("last_message"), me));
        }
        return copy;
    }
}
