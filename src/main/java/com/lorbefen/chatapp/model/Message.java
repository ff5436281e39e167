/*
 * Models one chat message as Jackson maps it from JSON, with unknown keys ignored: sender details,
 * recipients, text, attached file paths, creation date and the chat or club it belongs to. Besides
 * the mapped fields it carries a local send status, and its helpers sort the first attached file
 * into a type by its extension. setUser fills all four sender fields from one User.
 */
package com.lorbefen.chatapp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorbefen.chatapp.utils.Utils;

import java.util.List;

@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
    /*message_id	integer	Message Unique Id
    from_username	string	The Chat App Username who sent the message.
    from_name	string	Sender's Name
    from_photo	string	Sender's Photo url
    to_usernames	array	The list of The Chat App Usernames who will receive the message.
    message*/

    @JsonProperty("is_me")
    private boolean mine;

    @JsonProperty("chat_id")
    private int chatId;
    @JsonProperty("club_id")
    private int clubId;

    @JsonProperty("message_id")
    private int messageId;

    @JsonProperty("from_username")
    private String fromUsername;

    @JsonProperty("from_name")
    private String fromName;

    @JsonProperty("from_gender")
    private String fromGender;

    @JsonProperty("from_photo")
    private String fromPhoto;

    @JsonProperty("to_usernames")
    private List<String> toUsernames;

    @JsonProperty("message")
    private String message;

    @JsonProperty("files")
    private List<String> files;

    @JsonProperty("date_created")
    private ChatAppDate dateCreated;

    private int status;

    public final static int STATUS_SENDING = 1;
    public final static int STATUS_FAILED = 2;

    /**
     * Copies username, gender, name and profile photo from the user into the four sender fields;
     * recipients, text and the is_me flag are left as they are.
     */
    public void setUser(User u) {
        setFromUsername(u.getUsername());
        setFromGender(u.getGender());
        setFromName(u.getName());
        setFromPhoto(u.getProfPhoto());
    }

    /**
     * True only when the files list exists and holds at least one entry; the other file helpers
     * rely on this check.
     */
    public boolean hasFile() {
        return getFiles() != null && getFiles().size() > 0;
    }

    /**
     * Returns just the first path; with a null or empty list this throws, so check hasFile first.
     */
    public String getFile() {
        return getFiles().get(0);
    }

    /**
     * Each type check tests only the first file against a pattern anchored at the end of the path:
     * .jpg, .jpeg or .png here, .mp4 for audio and .3gp for video.
     */
    public boolean hasImage() {
        return hasFile() && Utils.regexMatch(getFile(), "\\.(jpg|jpeg|png)$");
    }

    public boolean hasAudio() {
        return hasFile() && Utils.regexMatch(getFile(), "\\.mp4$");
    }

    public boolean hasVideo() {
        return hasFile() && Utils.regexMatch(getFile(), "\\.3gp$");
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromGender() {
        return fromGender;
    }

    public void setFromGender(String fromGender) {
        this.fromGender = fromGender;
    }

    public String getFromPhoto() {
        return fromPhoto;
    }

    public void setFromPhoto(String fromPhoto) {
        this.fromPhoto = fromPhoto;
    }

    public List<String> getToUsernames() {
        return toUsernames;
    }

    public void setToUsernames(List<String> toUsernames) {
        this.toUsernames = toUsernames;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public ChatAppDate getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(ChatAppDate dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public int getClubId() {
        return clubId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
