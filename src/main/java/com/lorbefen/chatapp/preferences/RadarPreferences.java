/*
 * Declares the keys for radar filters, their allowed string values and their defaults, which the
 * Preferences base class loads from and saves to the shared file. The keys carry a radar_ prefix,
 * which keeps them apart from the moments_ filter keys stored in the same file. Distances are kept
 * as text such as "1000".
 */
package com.lorbefen.chatapp.preferences;

import android.content.Context;

import java.util.HashMap;

public class RadarPreferences extends Preferences {

	// filter keys
	public static String FILTER_KEY_SEARCH_TYPE 		= "radar_search_type";
	public static String FILTER_KEY_GENDER 			= "radar_gender";
	public static String FILTER_KEY_MAX_DISTANCE 	= "radar_distance";
	public static String FILTER_KEY_KEYWORD 				= "radar_keyword";
	public static String FILTER_KEY_INTEREST 				= "radar_interest";
	public static String FILTER_KEY_WITH_PHOTO_ONLY 		= "radar_with_photo_only";
	
	// filter values search_type
	public static String FILTER_KEY_SEARCH_TYPE_DISTANCE = "distance";
	public static String FILTER_KEY_SEARCH_TYPE_RECENT = "recent";
	
	// filter values gender
	public static String FILTER_KEY_GENDER_VALUE_MALE = "male";
	public static String FILTER_KEY_GENDER_VALUE_FEMALE = "female";
	public static String FILTER_KEY_GENDER_VALUE_MALE_FEMALE = "male_female";

	// filter values max distance
	public static String FILTER_KEY_MAX_DISTANCE_10 = "10";
	public static String FILTER_KEY_MAX_DISTANCE_100 = "100";
	public static String FILTER_KEY_MAX_DISTANCE_1000 = "1000";
	public static String FILTER_KEY_MAX_DISTANCE_2500 = "2500";
	public static String FILTER_KEY_MAX_DISTANCE_ALL = "100000";
	
	// filter values with_photo_only
	public static String FILTER_KEY_WITH_PHOTO_ONLY_TRUE = "true";
	public static String FILTER_KEY_WITH_PHOTO_ONLY_FALSE = "false";
	
	
	/**
	 * These are the six keys loaded at construction. Keyword and interest are among them even
	 * though their defaults are null.
	 */
	private static final String[] RADAR_PREFERENCES_KEYS = {
		FILTER_KEY_SEARCH_TYPE, FILTER_KEY_GENDER, FILTER_KEY_MAX_DISTANCE, FILTER_KEY_KEYWORD, 
		FILTER_KEY_INTEREST, FILTER_KEY_WITH_PHOTO_ONLY
	};
	
	/**
	 * Has no initializer, so the map built during the super constructor's load is not reset to
	 * null afterwards.
	 */
	private HashMap<String, String> defaultPreferenceMap;
	
	public RadarPreferences(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, String> getDefaultPreferenceMap() {
		if (defaultPreferenceMap == null) {
			defaultPreferenceMap = new HashMap<String, String>();
			defaultPreferenceMap.put(FILTER_KEY_SEARCH_TYPE, 	FILTER_KEY_SEARCH_TYPE_RECENT);
			defaultPreferenceMap.put(FILTER_KEY_GENDER, 		FILTER_KEY_GENDER_VALUE_MALE_FEMALE);
			// The radar default distance is 1000, unlike 2500 for moments.
			defaultPreferenceMap.put(FILTER_KEY_MAX_DISTANCE, 	FILTER_KEY_MAX_DISTANCE_1000);
			// With a null default, getString returns null when nothing is stored, so keyword and
			// interest read as null until set. Writing a null value on save makes
			// SharedPreferences remove the key.
			defaultPreferenceMap.put(FILTER_KEY_KEYWORD, 		null);
			defaultPreferenceMap.put(FILTER_KEY_INTEREST, 		null);
			// Photo-only filtering starts switched on, stored as the text "true".
			defaultPreferenceMap.put(FILTER_KEY_WITH_PHOTO_ONLY, 	FILTER_KEY_WITH_PHOTO_ONLY_TRUE);
		}
		return defaultPreferenceMap;
	}

	@Override
	public String[] getKeys() {
		return RADAR_PREFERENCES_KEYS;
	}
}
