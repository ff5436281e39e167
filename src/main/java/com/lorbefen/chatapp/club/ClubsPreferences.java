package com.lorbefen.chatapp.club;

import android.content.Context;

import com.lorbefen.chatapp.preferences.Preferences;

import java.util.HashMap;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ClubsPreferences extends Preferences {
    public static String FILTER_KEY_MAX_DISTANCE = "clubs_max_distance";
    public static String FILTER_KEY_MAX_DISTANCE_10 = "10";
    public static String FILTER_KEY_MAX_DISTANCE_100 = "100";
    public static String FILTER_KEY_MAX_DISTANCE_1000 = "1000";
    public static String FILTER_KEY_MAX_DISTANCE_2500 = "2500";
    public static String FILTER_KEY_SORT_BY = "clubs_sort_by";
    public static String FILTER_KEY_SORT_BY_DISTANCE = "distance";
    public static String FILTER_KEY_KEYWORD = "clubs_keyword";
    public ClubsPreferences(Context context) { super(context); }
    @Override public HashMap<String, String> getDefaultPreferenceMap() { return new HashMap<String, String>(); }
    @Override public String[] getKeys() { return new String[0]; }
}
