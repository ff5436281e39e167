/*
 * Holds one moment read from server JSON: its id, username, photo, description, likes, comments
 * and creation date. MomentViewDialog reads the photo and the lists, and swaps in the likes and
 * comments from a server reply through the setters.
 */
package com.lorbefen.chatapp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Moment {

    @JsonProperty("moment_id")
    private int momentId;

    @JsonProperty("username")
    private String username;

    @JsonProperty("photo")
    private String photo;

    @JsonProperty("description")
    private String description;

    /**
     * Starts as an empty list, so a reply without a likes key still gives a list whose size shows
     * as 0.
     */
    @JsonProperty("likes")
    private MomentLikesList likes = new MomentLikesList();

    /**
     * Also empty by default, so the comments adapter receives a list even when the key is absent.
     */
    @JsonProperty("comments")
    private MomentCommentsList comments = new MomentCommentsList();

    @JsonProperty("date_created")
    private ChatAppDate dateCreated;

    public Moment() {
    }

    public int getMomentId() {
        return momentId;
    }

    public void setMomentId(int momentId) {
        this.momentId = momentId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MomentLikesList getLikes() {
        return likes;
    }

    public void setLikes(MomentLikesList likes) {
        this.likes = likes;
    }

    public MomentCommentsList getComments() {
        return comments;
    }

    public void setComments(MomentCommentsList comments) {
        this.comments = comments;
    }

    public ChatAppDate getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(ChatAppDate dateCreated) {
        this.dateCreated = dateCreated;
    }
}
