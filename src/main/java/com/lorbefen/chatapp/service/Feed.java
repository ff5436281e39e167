/*
 * Groups the concrete paged feeds, one nested BaseFeed subclass per route. Each is built with the
 * app's current token and a fixed URL, and the feeds differ only in the query parameters they put
 * into the inherited map. The moments, clubs and radar feeds rebuild their filters from a
 * preferences object in the constructor and whenever setPreferences is called, clearing the map
 * first. The other feeds put in fixed parameters once, in their constructors. Before each request,
 * BaseFeed adds token, page and limit.
 */
package com.lorbefen.chatapp.service;

import android.content.Context;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.club.ClubsPreferences;
import com.lorbefen.chatapp.preferences.MomentPreferences;
import com.lorbefen.chatapp.preferences.RadarPreferences;

public class Feed {

    /**
     * Read once, when this class is initialized; the nested URL constants are built from it, so
     * changing the property later does not change them.
     */
    private static final String BASE_URL = System.getProperty("chatapp.api.url", "https://api.example");

    /**
     * The feed constructors take pageSize as an argument, so this value applies only where a
     * caller passes it.
     */
    public static final int PAGE_SIZE_DEFAULT = 50;

    public static class MomentsFeed extends BaseFeed {

        private final static String ROUTE = "api/moments/search";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public MomentsFeed(Context context, int pageSize, MomentPreferences momentPrefs) {
            // The token is read once here; after it changes, setToken must be called on this feed.
            super(context, MomentsFeed.URL, ChatApp.getApp().getToken(), pageSize);
            setPreferences(momentPrefs);
        }

        /**
         * Clears the map first, so parameters put in elsewhere are lost. The page is not reset, so
         * after changing filters call reset() to start again from page 1.
         */
        public void setPreferences(MomentPreferences momentPrefs) {
            getUrlQueries().clear();
            // filters
            String momentsSearchType = momentPrefs.getPreference(MomentPreferences.FILTER_KEY_SEARCH_TYPE);
            // Any search type other than ALL is sent as friends.
            if (momentsSearchType.equals(MomentPreferences.FILTER_KEY_SEARCH_TYPE_ALL)) {
                getUrlQueries().put("type", "all");
            } else {
                getUrlQueries().put("type", "friends");
            }
            String genderFilterValue = momentPrefs.getPreference(MomentPreferences.FILTER_KEY_GENDER);
            // A value that is neither female nor male sends no gender parameter at all.
            if (genderFilterValue.equals(MomentPreferences.FILTER_KEY_GENDER_VALUE_FEMALE)) {
                getUrlQueries().put("gender", "f");
            } else if (genderFilterValue.equals(MomentPreferences.FILTER_KEY_GENDER_VALUE_MALE)) {
                getUrlQueries().put("gender", "m");
            }
            String maxDistanceValue = momentPrefs.getPreference(MomentPreferences.FILTER_KEY_MAX_DISTANCE);
            // Any other value sends an empty distance, so the key is always present.
            if (maxDistanceValue.equals(MomentPreferences.FILTER_KEY_MAX_DISTANCE_10)) {
                getUrlQueries().put("distance", "10");
            } else if (maxDistanceValue.equals(MomentPreferences.FILTER_KEY_MAX_DISTANCE_100)) {
                getUrlQueries().put("distance", "100");
            } else if (maxDistanceValue.equals(MomentPreferences.FILTER_KEY_MAX_DISTANCE_1000)) {
                getUrlQueries().put("distance", "1000");
            } else if (maxDistanceValue.equals(MomentPreferences.FILTER_KEY_MAX_DISTANCE_2500)) {
                getUrlQueries().put("distance", "2500");
            } else {
                getUrlQueries().put("distance", "");
            }
            String sortByValue = momentPrefs.getPreference(MomentPreferences.FILTER_KEY_SORT_BY);
            // Every value other than DISTANCE is sent as recent.
            if (sortByValue.equals(MomentPreferences.FILTER_KEY_SORT_BY_DISTANCE)) {
                getUrlQueries().put("sort", "distance");
            } else {
                getUrlQueries().put("sort", "recent");
            }
        }
    }

    public static class UserMomentsFeed extends BaseFeed {

        private final static String ROUTE = "api/moments/search";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Uses the same route as MomentsFeed, with a fixed type and username and no other filters;
         * username must be non-null because execute() calls toString() on every value.
         */
        public UserMomentsFeed(Context context, int pageSize, String username) {
            super(context, UserMomentsFeed.URL, ChatApp.getApp().getToken(), pageSize);
            getUrlQueries().put("type", "user");
            getUrlQueries().put("username", username);
        }
    }

    public static class ClubsFeed extends BaseFeed {

        private final static String ROUTE = "api/clubs/search";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The values setSearchType accepts; any other value leaves the map unchanged.
         */
        public static final int SEARCH_TYPE_ALL_CLUBS = 0;
        public static final int SEARCH_TYPE_MEMBER_CLUBS = 1;
        public static final int SEARCH_TYPE_MY_CLUBS = 2;

        public ClubsFeed(Context context, int pageSize, ClubsPreferences clubsPrefs) {
            super(context, ClubsFeed.URL, ChatApp.getApp().getToken(), pageSize);
            setPreferences(clubsPrefs);
        }

        /**
         * Adds to the map without clearing it, and setPreferences clears it. Call this after
         * setPreferences, or the username and only_owned entries are lost. Going from MY_CLUBS to
         * ALL_CLUBS sets username to "" and leaves only_owned at 1.
         */
        public void setSearchType(int searchType) {
            if (searchType == SEARCH_TYPE_MY_CLUBS) {
                getUrlQueries().put("username", ChatApp.getApp().getSignedInUser().getUsername());
                // Stored as an Integer and sent as "1" through toString().
                getUrlQueries().put("only_owned", 1);
            } else if (searchType == SEARCH_TYPE_MEMBER_CLUBS) {
                getUrlQueries().put("username", ChatApp.getApp().getSignedInUser().getUsername());
                getUrlQueries().put("only_owned", 0);
            } else if (searchType == SEARCH_TYPE_ALL_CLUBS) {
                getUrlQueries().put("username", "");
            }
        }

        public void setPreferences(ClubsPreferences clubsPrefs) {
            getUrlQueries().clear();
            // filters
            String maxDistanceValue = clubsPrefs.getPreference(ClubsPreferences.FILTER_KEY_MAX_DISTANCE);
            if (maxDistanceValue.equals(ClubsPreferences.FILTER_KEY_MAX_DISTANCE_10)) {
                getUrlQueries().put("distance", "10");
            } else if (maxDistanceValue.equals(ClubsPreferences.FILTER_KEY_MAX_DISTANCE_100)) {
                getUrlQueries().put("distance", "100");
            } else if (maxDistanceValue.equals(ClubsPreferences.FILTER_KEY_MAX_DISTANCE_1000)) {
                getUrlQueries().put("distance", "1000");
            } else if (maxDistanceValue.equals(ClubsPreferences.FILTER_KEY_MAX_DISTANCE_2500)) {
                getUrlQueries().put("distance", "2500");
            } else {
                getUrlQueries().put("distance", "");
            }
            String sortByValue = clubsPrefs.getPreference(ClubsPreferences.FILTER_KEY_SORT_BY);
            if (sortByValue.equals(ClubsPreferences.FILTER_KEY_SORT_BY_DISTANCE)) {
                getUrlQueries().put("sort", "distance");
            } else {
                getUrlQueries().put("sort", "recent");
            }
            String keywordValue = clubsPrefs.getPreference(ClubsPreferences.FILTER_KEY_KEYWORD);
            // A null or empty keyword sends no query parameter.
            if (keywordValue != null && !keywordValue.isEmpty()) {
                getUrlQueries().put("query", keywordValue);
            }
        }
    }

    public static class RadarFeed extends BaseFeed {

        private final static String ROUTE = "api/contacts/search";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public RadarFeed(Context context, int pageSize, RadarPreferences radarPrefs) {
            super(context, RadarFeed.URL, ChatApp.getApp().getToken(), pageSize);
            setPreferences(radarPrefs);
        }

        /**
         * Rebuilds the map from scratch each time; a search type other than DISTANCE or RECENT
         * sends no sort parameter.
         */
        public void setPreferences(RadarPreferences radarPrefs) {
            getUrlQueries().clear();
            String searchType = radarPrefs.getPreference(RadarPreferences.FILTER_KEY_SEARCH_TYPE);
            if (searchType.equals(RadarPreferences.FILTER_KEY_SEARCH_TYPE_DISTANCE)) {
                getUrlQueries().put("sort", "distance");
                getUrlQueries().put("distance", "100000");
            } else if (searchType.equals(RadarPreferences.FILTER_KEY_SEARCH_TYPE_RECENT)) {
                getUrlQueries().put("sort", "recent");
                getUrlQueries().put("distance", "1000");
            }
            // filters
            String genderFilterValue = radarPrefs.getPreference(RadarPreferences.FILTER_KEY_GENDER);
            if (genderFilterValue.equals(RadarPreferences.FILTER_KEY_GENDER_VALUE_FEMALE)) {
                getUrlQueries().put("gender", "f");
            } else if (genderFilterValue.equals(RadarPreferences.FILTER_KEY_GENDER_VALUE_MALE)) {
                getUrlQueries().put("gender", "m");
            }
            String maxDistanceValue = radarPrefs.getPreference(RadarPreferences.FILTER_KEY_MAX_DISTANCE);
            if (maxDistanceValue.equals(RadarPreferences.FILTER_KEY_MAX_DISTANCE_10)) {
                getUrlQueries().put("distance", "10");
            } else if (maxDistanceValue.equals(RadarPreferences.FILTER_KEY_MAX_DISTANCE_100)) {
                getUrlQueries().put("distance", "100");
            } else if (maxDistanceValue.equals(RadarPreferences.FILTER_KEY_MAX_DISTANCE_1000)) {
                getUrlQueries().put("distance", "1000");
            } else if (maxDistanceValue.equals(RadarPreferences.FILTER_KEY_MAX_DISTANCE_2500)) {
                getUrlQueries().put("distance", "2500");
            } else {
                getUrlQueries().put("distance", "");
            }
            String keywordValue = radarPrefs.getPreference(RadarPreferences.FILTER_KEY_KEYWORD);
            if (keywordValue != null && !keywordValue.isEmpty()) {
                getUrlQueries().put("query", keywordValue);
            }
            String interestValue = radarPrefs.getPreference(RadarPreferences.FILTER_KEY_INTEREST);
            if (interestValue != null && !interestValue.isEmpty()) {
                // The key is sent literally, brackets included, as the parameter name.
                getUrlQueries().put("equals[interest]", interestValue);
            }
            // Boolean.parseBoolean returns true only for "true", ignoring case; null or any other
            // text leaves only_photo out.
            boolean onlyWithPhoto = Boolean.parseBoolean(radarPrefs.getPreference(RadarPreferences.FILTER_KEY_WITH_PHOTO_ONLY));
            if (onlyWithPhoto) {
                getUrlQueries().put("only_photo", "true");
            }
        }
    }

    public static class ContactsFeed extends BaseFeed {

        private final static String ROUTE = "api/contacts/search";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Uses the same route as RadarFeed, with a fixed type and no preference filters.
         */
        public ContactsFeed(Context context, int pageSize) {
            super(context, ContactsFeed.URL, ChatApp.getApp().getToken(), pageSize);
            getUrlQueries().put("type", "friends");
        }
    }

    public static class MessagesFeed extends BaseFeed {

        private final static String ROUTE = "api/messages/history";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public MessagesFeed(Context context, int pageSize, int chatId) {
            super(context, MessagesFeed.URL, ChatApp.getApp().getToken(), pageSize);
            setChatId(chatId);
        }

        /**
         * Replaces any earlier chat_id but keeps the current page, so switching chats needs
         * reset() as well.
         */
        public void setChatId(int chatId) {
            getUrlQueries().put("chat_id", chatId);
        }
    }

    public static class ClubChatsFeed extends BaseFeed {

        private final static String ROUTE = "api/messages/open_chats";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Uses the same route as ChatsFeed, narrowed by club_id.
         */
        public ClubChatsFeed(Context context, int pageSize, int clubId) {
            super(context, ClubChatsFeed.URL, ChatApp.getApp().getToken(), pageSize);
            getUrlQueries().put("club_id", clubId);
        }
    }

    public static class ChatsFeed extends BaseFeed {

        private final static String ROUTE = "api/messages/open_chats";
        private final static String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Sends no parameters beyond the token, page and limit that BaseFeed adds.
         */
        public ChatsFeed(Context context, int pageSize) {
            super(context, ChatsFeed.URL, ChatApp.getApp().getToken(), pageSize);
        }
    }
}
