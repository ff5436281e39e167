/*
 * Declares the SharedPreferences keys for moment filters, the string values each one may take, and
 * a default for each key. The Preferences base class loads these keys at construction and saves
 * them later. getKeys names the five keys it reads. getDefaultPreferenceMap supplies the value
 * used when a key has never been stored.
 */
package com.lorbefen.chatapp.preferences;

import android.content.Context;

import java.util.HashMap;

public class MomentPreferences extends Preferences {

	// filter keys
	public static String FILTER_KEY_SEARCH_TYPE 		= "moments_search_type";
	public static String FILTER_KEY_GENDER 			= "moments_gender";
	public static String FILTER_KEY_SORT_BY 				= "moments_sort";
	public static String FILTER_KEY_MAX_DISTANCE 			= "moments_distance";
	public static String FILTER_KEY_INCLUDE_BLOCK 				= "moments_include_block";
	
	// search_type
	public static String FILTER_KEY_SEARCH_TYPE_ALL = "all";
	public static String FILTER_KEY_SEARCH_TYPE_USER = "user";
	public static String FILTER_KEY_SEARCH_TYPE_FRIENDS = "friends";
	
	//gender
	public static String FILTER_KEY_GENDER_VALUE_MALE = "male";
	public static String FILTER_KEY_GENDER_VALUE_FEMALE = "female";
	public static String FILTER_KEY_GENDER_VALUE_MALE_FEMALE = "male_female";
	
	//sort_by
	public static String FILTER_KEY_SORT_BY_RECENT = "recent";
	public static String FILTER_KEY_SORT_BY_DISTANCE = "distance";
	
	//max distance
	public static String FILTER_KEY_MAX_DISTANCE_10 = "10";
	public static String FILTER_KEY_MAX_DISTANCE_100 = "100";
	public static String FILTER_KEY_MAX_DISTANCE_1000 = "1000";
	public static String FILTER_KEY_MAX_DISTANCE_2500 = "2500";
	/**
	 * The all setting is stored as the number 100000, in the same form as the other distances.
	 */
	public static String FILTER_KEY_MAX_DISTANCE_ALL = "100000";
	
	//include_blocked
	public static String FILTER_KEY_INCLUDE_BLOCK_TRUE = "true";
	public static String FILTER_KEY_INCLUDE_BLOCK_FALSE = "false";
	
	
	/**
	 * Only these keys are read from SharedPreferences by the base class's load. A key left out
	 * here is not loaded, though getPreference still falls back to its default on first read.
	 */
	private static final String[] MOMENT_PREFERENCES_KEYS = {
		FILTER_KEY_SEARCH_TYPE, FILTER_KEY_GENDER, FILTER_KEY_SORT_BY, FILTER_KEY_MAX_DISTANCE, FILTER_KEY_INCLUDE_BLOCK
	};

	/**
	 * No initializer on purpose: the map is built while the super constructor runs load, and an
	 * initializer would reset it to null once that constructor returns.
	 */
	private HashMap<String, String> defaultPreferenceMap;
	
	public MomentPreferences(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, String> getDefaultPreferenceMap() {
		// The first call happens inside the base constructor, before this class's constructor body
		// runs.
		if (defaultPreferenceMap == null) {
			defaultPreferenceMap = new HashMap<String, String>();
			defaultPreferenceMap.put(FILTER_KEY_SEARCH_TYPE, 		FILTER_KEY_SEARCH_TYPE_ALL);
			defaultPreferenceMap.put(FILTER_KEY_GENDER, 			FILTER_KEY_GENDER_VALUE_MALE_FEMALE);
			defaultPreferenceMap.put(FILTER_KEY_SORT_BY, 			FILTER_KEY_SORT_BY_RECENT);
			// Moments default to a distance of 2500, while radar uses 1000.
			defaultPreferenceMap.put(FILTER_KEY_MAX_DISTANCE, 		FILTER_KEY_MAX_DISTANCE_2500);
			defaultPreferenceMap.put(FILTER_KEY_INCLUDE_BLOCK, 		FILTER_KEY_INCLUDE_BLOCK_FALSE);
		}
		return defaultPreferenceMap;
	}

	@Override
	public String[] getKeys() {
		return MOMENT_PREFERENCES_KEYS;
	}
}
