package com.lorbefen.chatapp.preferences;

import android.content.Context;

import com.lorbefen.chatapp.model.UsersList;
import com.google.gson.Gson;

/**
 * Cache of a UsersList; the file passed in picks one of the contact lists.
 */
public class ContactsCache extends Cache {

	public static final String FILENAME_CONTACTS_CACHE = "contacts.json";
	public static final String FILENAME_CONTACTS_RADAR_CACHE = "contacts_radar.json";
	public static final String FILENAME_ALL_CONTACTS = "all_contacts.json";
	
	private UsersList cacheContacts;
	
	public ContactsCache(Context context, String filename) {
		super(context, filename);
	}

	@Override
	public void save() {
		// Serializes whatever is held; before any load this is the JSON text "null".
		String writeStr = new Gson().toJson(cacheContacts);
		writeCache(writeStr);
	}

	@Override
	public void load() {
		String contactsJsonStr = openCache();
		// if cache available
		if (contactsJsonStr != null) {
			// Gson returns null for empty or "null" content, which is taken as an empty list below.
			cacheContacts = new Gson().fromJson(contactsJsonStr, UsersList.class);	
		}
		if (contactsJsonStr == null || cacheContacts == null) {
			cacheContacts = new UsersList();
		}
	}
	
	public void appendContacts(UsersList contacts) {
		getCacheContacts().addAll(contacts);
	}

	public UsersList getCacheContacts() {
		// Loads from disk the first time the list is needed.
		if (cacheContacts == null) {
			load();
		}
		return cacheContacts;
	}

	public void setCacheContacts(UsersList cacheContacts) {
		// Empties the existing list and copies the new entries into it, keeping the same list
		// instance. Passing the held list itself leaves it as is.
		if (cacheContacts == getCacheContacts()) {
			return;
		}
		getCacheContacts().clear();
		this.cacheContacts.addAll(cacheContacts);
	}
}
