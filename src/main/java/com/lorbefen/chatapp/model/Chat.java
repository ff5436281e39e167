/*
 * Models one chat as Jackson maps it from JSON, with unknown keys ignored: its id, subject, last
 * message, participants and loaded messages. Subject, participants and messages start as an empty
 * string and two empty lists, so a new Chat can be queried and appended to before anything is set.
 * Unread counts are kept per participant, and getUnread reads the count for one user.
 */
package com.lorbefen.chatapp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Chat {

    @JsonProperty("chat_id")
    private int chatId;

    @JsonProperty("last_message")
    private Message lastMessage;

    @JsonProperty("subject")
    private String subject = "";

    @JsonProperty("participants")
    private UsersList participants = new UsersList();

    @JsonProperty("messages")
    private MessagesList messages = new MessagesList();

    public Chat() {
    }

    /**
     * Finds the participant with the same username as the given user and returns that
     * participant's unread count, or 0 when the user is not in the chat.
     */
    public int getUnread(User user) {
        int result = 0;
        User u = getParticipants().getUser(user);
        if (u != null) {
            result += u.getUnread();
        }
        return result;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public UsersList getParticipants() {
        return participants;
    }

    public void setParticipants(UsersList participants) {
        this.participants = participants;
    }

    public MessagesList getMessages() {
        return messages;
    }

    public void setMessages(MessagesList messages) {
        this.messages = messages;
    }

    public void clearMessages() {
        messages.clear();
    }

    public void addMessages(MessagesList list) {
        this.messages.addAll(list);
    }
}
