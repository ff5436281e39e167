/*
 * ArrayList of chats that can total one user's unread count across all its chats and can look up a
 * chat by id.
 */
package com.lorbefen.chatapp.model;

import java.util.ArrayList;

public class ChatsList extends ArrayList<Chat> {
    public ChatsList() {
        super();
    }

    public ChatsList(int initialCapacity) {
        super(initialCapacity);
    }

    public int countUnread(User u_me) {
        int result = 0;

        for (Chat c : this) {
            result += c.getUnread(u_me);
        }

        return result;
    }

    /**
     * Linear scan that returns the first chat with a matching id, or null if none matches.
     */
    public Chat findChat(int chatId) {
        Chat result = null;

        for (Chat c : this) {
            if (c.getChatId() == chatId) {
                result = c;
                break;
            }
        }

        return result;
    }


}
