/*
 * Holds a user as read from server JSON: username, display name, gender, profile photo and an
 * unread count. SelectContactsActivity shows the name and username of each user. ProfileActivity
 * shows the photo only when profPhoto is non-empty.
 */
package com.lorbefen.chatapp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys not mapped here are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    @JsonProperty("username")
    private String username;

    @JsonProperty("name")
    private String name;

    /**
     * Kept as the server's raw string.
     */
    @JsonProperty("gender")
    private String gender;

    @JsonProperty("prof_photo")
    private String profPhoto;

    /**
     * Unread messages of this participant in a chat; 0 outside a chat.
     */
    @JsonProperty("unread")
    private int unread;

    public User() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfPhoto() {
        return profPhoto;
    }

    public void setProfPhoto(String profPhoto) {
        this.profPhoto = profPhoto;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
