/*
 * Declares the keys and defaults for the app's general settings, all stored as strings in the
 * shared preferences file. They cover login fields, alert switches, two latitude and longitude
 * pairs, reminder flags, and the time, id and name of the last message, moment like and moment
 * comment. getKeys lists them for loading at construction. getDefaultPreferenceMap supplies the
 * value used when a key is absent. Numbers and flags are kept as text such as "0" and "true".
 */
package com.lorbefen.chatapp.preferences;

import android.content.Context;

import java.util.HashMap;

public class SettingsPreferences extends Preferences {

	// settings keys
	public static String SETTINGS_KEY_USERNAME 		= "settings_username";
	public static String SETTINGS_KEY_PASSWORD 		= "settings_password";
	public static String SETTINGS_KEY_TOKEN 		= "settings_token";
	public static String SETTINGS_KEY_USER 			= "settings_user";
	/**
	 * These keys have no settings_ prefix, unlike the ones around them. Renaming any key string
	 * would leave values already stored under the old name unread.
	 */
	public static String SETTINGS_KEY_FIRST_SIGNUP 	= "first_signup";
	public static String SETTINGS_KEY_FIRST_CLUBS 	= "first_clubs";
	public static String SETTINGS_KEY_REMEMBER_ME 	= "settings_remember_me";
	public static String SETTINGS_KEY_ALERT 		= "settings_alert";
	public static String SETTINGS_KEY_ALERT_SOUND 	= "settings_alert_sound";
	public static String SETTINGS_KEY_UPGRADE_VERSION 	= "settings_upgrade_version";
	
	/**
	 * Two separate latitude and longitude pairs are kept, each defaulting to "0.0".
	 * SETTINGS_KEY_ENABLE_BRUTE_LOCATION is a separate flag stored alongside them.
	 */
	public static String SETTINGS_KEY_TRUE_LATITUDE	 	= "settings_true_latitude";
	public static String SETTINGS_KEY_TRUE_LONGITUDE 	= "settings_true_longitude";
	
	public static String SETTINGS_KEY_BRUTE_LATITUDE	 		= "settings_brute_latitude";
	public static String SETTINGS_KEY_BRUTE_LONGITUDE			= "settings_brute_longitude";
	public static String SETTINGS_KEY_ENABLE_BRUTE_LOCATION		= "settings_enable_brute_location";
	
	public static String SETTINGS_KEY_SIGN_UP_TIME					= "sign_up_time";
	public static String SETTINGS_KEY_PROFILE_PIC_REMINDER			= "profile_pic_reminder";
	public static String SETTINGS_KEY_MOMENTS_COUNT_REMINDER		= "moments_count_reminder";
	public static String SETTINGS_KEY_NOTIFICATION_DAYS_INTERVAL 	= "notification_days_interval";
	
	public static String SETTINGS_KEY_LAST_APP_OPEN_TIME					= "last_app_open_time";//user state
	
	public static String SETTINGS_KEY_LAST_MESSAGE_RECEIVE_TIME				= "last_message_receive_time";
	public static String SETTINGS_KEY_LAST_MOMENT_LIKE_RECEIVE_TIME			= "last_moment_like_receive_time";
	public static String SETTINGS_KEY_LAST_MOMENT_COMMENT_RECEIVE_TIME		= "last_moment_comment_receive_time";
	
	public static String SETTINGS_KEY_LAST_MESSAGE_CHATID					= "last_message_chatid";
	public static String SETTINGS_KEY_LAST_MOMENT_LIKE_MOMENTID				= "last_moment_like_momentid";
	public static String SETTINGS_KEY_LAST_MOMENT_COMMENT_MOMENTID			= "last_moment_comment_momentid";
	
	public static String SETTINGS_KEY_LAST_MESSAGE_USERNAME					= "last_message_username";
	public static String SETTINGS_KEY_LAST_MOMENT_LIKE_USERNAME				= "last_moment_like_username";
	public static String SETTINGS_KEY_LAST_MOMENT_COMMENT_USERNAME			= "last_moment_comment_username";
	
	public static String SETTINGS_KEY_FREEWAY_USE				= "freeway_use";
	public static String SETTINGS_KEY_FREEWAY_INTERVAL			= "freeway_interval";
	
	
	/**
	 * Each of the 31 keys declared above appears here once, so every one is read at construction.
	 * A new key must be added here and given a default below before it is loaded.
	 */
	private static final String[] SETTINGS_PREFERENCES_KEYS = {
		SETTINGS_KEY_USERNAME, SETTINGS_KEY_PASSWORD, SETTINGS_KEY_TOKEN, SETTINGS_KEY_USER, SETTINGS_KEY_FIRST_SIGNUP,
		SETTINGS_KEY_FIRST_CLUBS, SETTINGS_KEY_REMEMBER_ME, SETTINGS_KEY_ALERT, SETTINGS_KEY_ALERT_SOUND, SETTINGS_KEY_UPGRADE_VERSION,
		SETTINGS_KEY_TRUE_LATITUDE, SETTINGS_KEY_TRUE_LONGITUDE, SETTINGS_KEY_BRUTE_LATITUDE, SETTINGS_KEY_BRUTE_LONGITUDE, SETTINGS_KEY_ENABLE_BRUTE_LOCATION,
		SETTINGS_KEY_SIGN_UP_TIME, SETTINGS_KEY_PROFILE_PIC_REMINDER, SETTINGS_KEY_MOMENTS_COUNT_REMINDER, SETTINGS_KEY_NOTIFICATION_DAYS_INTERVAL,
		SETTINGS_KEY_LAST_APP_OPEN_TIME,
		SETTINGS_KEY_LAST_MESSAGE_RECEIVE_TIME, SETTINGS_KEY_LAST_MOMENT_LIKE_RECEIVE_TIME, SETTINGS_KEY_LAST_MOMENT_COMMENT_RECEIVE_TIME,
		SETTINGS_KEY_LAST_MESSAGE_CHATID, SETTINGS_KEY_LAST_MOMENT_LIKE_MOMENTID, SETTINGS_KEY_LAST_MOMENT_COMMENT_MOMENTID,
		SETTINGS_KEY_LAST_MESSAGE_USERNAME, SETTINGS_KEY_LAST_MOMENT_LIKE_USERNAME, SETTINGS_KEY_LAST_MOMENT_COMMENT_USERNAME,
		SETTINGS_KEY_FREEWAY_USE, SETTINGS_KEY_FREEWAY_INTERVAL
	};
	
	/**
	 * Has no initializer, so the map built while the super constructor runs load survives the rest
	 * of construction.
	 */
	private HashMap<String, String> defaultPreferenceMap;
	
	public SettingsPreferences(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, String> getDefaultPreferenceMap() {
		if (defaultPreferenceMap == null) {
			defaultPreferenceMap = new HashMap<String, String>();
			// Login fields default to null, so reads return null until they are set. Saving a null
			// value makes SharedPreferences remove the key.
			defaultPreferenceMap.put(SETTINGS_KEY_USERNAME, 	null);
			defaultPreferenceMap.put(SETTINGS_KEY_PASSWORD, 	null);
			defaultPreferenceMap.put(SETTINGS_KEY_TOKEN, 		null);
			defaultPreferenceMap.put(SETTINGS_KEY_USER, 		null);
			// Flags are the text "true" or "false". First-run and remember-me start false, and
			// alerts start on.
			defaultPreferenceMap.put(SETTINGS_KEY_FIRST_SIGNUP, "false");
			defaultPreferenceMap.put(SETTINGS_KEY_FIRST_CLUBS, 	"false");
			defaultPreferenceMap.put(SETTINGS_KEY_REMEMBER_ME, "false");
			defaultPreferenceMap.put(SETTINGS_KEY_ALERT, 		"true");
			defaultPreferenceMap.put(SETTINGS_KEY_ALERT_SOUND, 	"true");
			defaultPreferenceMap.put(SETTINGS_KEY_UPGRADE_VERSION, 	"true");
			
			// String.valueOf(0.0d) gives "0.0", so an unset coordinate reads as "0.0" rather than
			// "0".
			defaultPreferenceMap.put(SETTINGS_KEY_TRUE_LATITUDE, 		String.valueOf(0.0d));
			defaultPreferenceMap.put(SETTINGS_KEY_TRUE_LONGITUDE, 		String.valueOf(0.0d));
			defaultPreferenceMap.put(SETTINGS_KEY_BRUTE_LATITUDE, 		String.valueOf(0.0d));
			defaultPreferenceMap.put(SETTINGS_KEY_BRUTE_LONGITUDE,		String.valueOf(0.0d));
			defaultPreferenceMap.put(SETTINGS_KEY_ENABLE_BRUTE_LOCATION,"false");
			
			// Time, count and id defaults are the text "0", and both reminder flags start as
			// "true".
			defaultPreferenceMap.put(SETTINGS_KEY_SIGN_UP_TIME,			"0");
			defaultPreferenceMap.put(SETTINGS_KEY_PROFILE_PIC_REMINDER,	"true");
			defaultPreferenceMap.put(SETTINGS_KEY_MOMENTS_COUNT_REMINDER, "true");
			defaultPreferenceMap.put(SETTINGS_KEY_NOTIFICATION_DAYS_INTERVAL, 	"0");
			
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_APP_OPEN_TIME,		"0");
			
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MESSAGE_RECEIVE_TIME,		"0");
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MOMENT_LIKE_RECEIVE_TIME, 	"0");
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MOMENT_COMMENT_RECEIVE_TIME, "0");
			
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MESSAGE_CHATID, 		"0");
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MOMENT_LIKE_MOMENTID,"0");
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MOMENT_COMMENT_MOMENTID,"0");
			
			// Last sender names default to the empty string rather than null, so reading an unset
			// name gives "".
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MESSAGE_USERNAME,			"");
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MOMENT_LIKE_USERNAME, 		"");
			defaultPreferenceMap.put(SETTINGS_KEY_LAST_MOMENT_COMMENT_USERNAME, 	"");
			
			// Freeway is off by default, with an interval of "10".
			defaultPreferenceMap.put(SETTINGS_KEY_FREEWAY_USE,				"false");
			defaultPreferenceMap.put(SETTINGS_KEY_FREEWAY_INTERVAL,			"10");
		}
		return defaultPreferenceMap;
	}

	@Override
	public String[] getKeys() {
		return SETTINGS_PREFERENCES_KEYS;
	}
}
