/*
 * Holds one comment on a moment as read from JSON: username, comment text, photo and creation
 * date, each with a getter and setter.
 */
package com.lorbefen.chatapp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are skipped, so server fields this class lacks don't fail the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MomentComment {

    @JsonProperty("username")
    private String username;

    @JsonProperty("comment")
    private String comment;

    @JsonProperty("photo")
    private String photo;

    /**
     * Parsed into ChatAppDate, the same type Moment uses for its date.
     */
    @JsonProperty("date_created")
    private ChatAppDate dateCreated;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public ChatAppDate getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(ChatAppDate dateCreated) {
        this.dateCreated = dateCreated;
    }
}
