/*
 * Holds string settings in memory, backed by the shared file pref_file, which every subclass uses.
 * The constructor loads each key from getKeys and takes the subclass default when nothing is
 * stored. getPreference and setPreference touch only the in-memory map until save writes every
 * entry. remove and removeAll write to storage straight away.
 */
package com.lorbefen.chatapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public abstract class Preferences {

	public static final String PREF_FILE = "pref_file";

	private Context context;
	private HashMap<String, String> preferencesMap;
	
	public Preferences(Context context) {
		this.context = context;
		this.preferencesMap = new HashMap<String, String>();
		// load runs inside the constructor, so the subclass's getKeys and getDefaultPreferenceMap
		// are called before its own constructor body.
		load();
	}
	
	public abstract HashMap<String, String> getDefaultPreferenceMap();

	public abstract String[] getKeys();

	public String getPreference(String key) {
		if (!getPreferencesMap().containsKey(key)) {
			// A key outside getKeys gets its default cached here on first read, or null if it has
			// none, and save then stores it as well.
			getPreferencesMap().put(key, getDefaultPreferenceMap().get(key));
		}
		return getPreferencesMap().get(key);
	}
	
	public void setPreference(String key, String data) {
		getPreferencesMap().put(key, data);
	}
	
	public void remove(String key) {
		getPreferencesMap().remove(key);
		SharedPreferences settings = getContext().getSharedPreferences(
																PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	public void save() {
		SharedPreferences settings = getContext().getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Every map entry is written, including defaults filled in by load, so after one save all
		// keys are stored explicitly.
		for (String key : preferencesMap.keySet()) {
			editor.putString(key, preferencesMap.get(key));
		}
		editor.commit();
	}
	
	private void load() {
		preferencesMap.clear();
		
		SharedPreferences settings = getContext().getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		
		for (String key : getKeys()) {
			preferencesMap.put(key,
					settings.getString(key, getDefaultPreferenceMap().get(key)));
		}
	}
	
	public static void removeAll(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Clears the whole shared file for all subclasses, since they share PREF_FILE. In-memory
		// maps of existing instances keep their values.
		editor.clear();
		editor.commit();
	}

	public HashMap<String, String> getPreferencesMap() {
		return preferencesMap;
	}

	public void setPreferencesMap(HashMap<String, String> preferencesMap) {
		this.preferencesMap = preferencesMap;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
