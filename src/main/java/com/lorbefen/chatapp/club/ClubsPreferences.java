package com.lorbefen.chatapp.club;

import android.content.Context;

import com.lorbefen.chatapp.preferences.Preferences;

import java.util.HashMap;

/**
 * Filter settings of the clubs feed, stored under keys prefixed "clubs_" in the shared preferences
 * file.
 */
public class ClubsPreferences extends Preferences {

	// filter keys
	public static String FILTER_KEY_SORT_BY 				= "clubs_sort";
	/**
	 * The distance choices below are stored as strings, from "10" to "2500". The default is
	 * "2500".
	 */
	public static String FILTER_KEY_MAX_DISTANCE 			= "clubs_distance";
	public static String FILTER_KEY_KEYWORD 				= "clubs_keyword";

	//sort_by
	public static String FILTER_KEY_SORT_BY_RECENT = "recent";
	/**
	 * These are the stored values of FILTER_KEY_SORT_BY. The default is "recent".
	 */
	public static String FILTER_KEY_SORT_BY_DISTANCE = "distance";

	//max distance
	public static String FILTER_KEY_MAX_DISTANCE_10 = "10";
	public static String FILTER_KEY_MAX_DISTANCE_100 = "100";
	public static String FILTER_KEY_MAX_DISTANCE_1000 = "1000";
	public static String FILTER_KEY_MAX_DISTANCE_2500 = "2500";

	/**
	 * Keys loaded from storage at construction; the keyword is included even though it defaults to
	 * null.
	 */
	private static final String[] CLUBS_PREFERENCES_KEYS = {
		FILTER_KEY_SORT_BY, FILTER_KEY_MAX_DISTANCE, FILTER_KEY_KEYWORD
	};

	/**
	 * This field has no initializer on purpose. An initializer would run after super(context)
	 * returns and would overwrite the map built during the base constructor.
	 */
	private HashMap<String, String> defaultPreferenceMap;

	public ClubsPreferences(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, String> getDefaultPreferenceMap() {
		// Built lazily because the base constructor calls getKeys and this method before subclass
		// fields are set.
		if (defaultPreferenceMap == null) {
			defaultPreferenceMap = new HashMap<String, String>();
			defaultPreferenceMap.put(FILTER_KEY_SORT_BY, 			FILTER_KEY_SORT_BY_RECENT);
			defaultPreferenceMap.put(FILTER_KEY_MAX_DISTANCE, 		FILTER_KEY_MAX_DISTANCE_2500);
		}
		return defaultPreferenceMap;
	}

	@Override
	public String[] getKeys() {
		// This is the one shared static array, so a change made by a caller affects every
		// instance.
		return CLUBS_PREFERENCES_KEYS;
	}
}
