/*
 * Pairs a moment id with a username, read from the JSON keys moment_id and username.
 */
package com.lorbefen.chatapp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A moment the signed-in user blocked. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MomentBlock {

    /**
     * Stays 0 when the JSON has no moment_id key.
     */
    @JsonProperty("moment_id")
    private int momentId;

    @JsonProperty("username")
    private String username;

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
}
