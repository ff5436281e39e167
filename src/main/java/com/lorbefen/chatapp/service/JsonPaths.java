/*
 * Holds JsonPath expressions for pulling fields out of server responses. Lists are read from
 * data.<name>.result and single objects from data.<name>.
 */
package com.lorbefen.chatapp.service;

public class JsonPaths {
    public static final String JSONPATH_ERROR = "$.error";
    public static final String JSONPATH_SUCCESS = "$.success";
    public static final String JSONPATH_REGISTRATION_REQUIRED = "$.data.registration_required";

    public static final String JSONPATH_TOKEN = "$.data.token";

    public static final String JSONPATH_PROFILE_PROPERTY = "$.data.property";
    public static final String JSONPATH_PROFILE_CONTACTS = "$.data.contacts";
    public static final String JSONPATH_PROFILE_USERS = "$.data.users";

    public static final String JSONPATH_MOMENTS = "$.data.moments.result";
    public static final String JSONPATH_MOMENT = "$.data.moment";

    public static final String JSONPATH_CONTACTS = "$.data.contacts.result";

    public static final String JSONPATH_MESSAGE = "$.data.message";
    /**
     * The .. deep scan matches messages.result at any depth, not only under data, and can return
     * several matches.
     */
    public static final String JSONPATH_MESSAGES = "$..messages.result";

    public static final String JSONPATH_CHATS = "$.data.chats.result";
    public static final String JSONPATH_CHAT = "$.data.chat";

    public static final String JSONPATH_CLUBS = "$.data.clubs.result";
    public static final String JSONPATH_CLUB = "$.data.club";

}
