package com.lorbefen.chatapp.preferences;

import android.content.Context;

import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.ChatsList;
import com.google.gson.Gson;

/**
 * Cache of a ChatsList; the same class serves either chat file, chosen by the filename passed in.
 */
public class ChatsCache extends Cache {

	public static final String FILENAME_CHATS_CACHE = "chats.json";
	public static final String FILENAME_CLUB_CHATS_CACHE = "club_chats.json";
	private ChatsList cacheChats;
	
	public ChatsCache(Context context, String cacheFile) {
		super(context, cacheFile);
	}

	@Override
	public void save() {
		// If load never ran, cacheChats is null and this writes the JSON text "null".
		String writeStr = new Gson().toJson(cacheChats);
		writeCache(writeStr);
	}

	@Override
	public void load() {
		String chatsJsonStr = openCache();
		// if cache available
		if (chatsJsonStr != null) {
			// A file holding only whitespace or "null" makes Gson return null here, which is taken
			// as an empty list below.
			cacheChats = new Gson().fromJson(chatsJsonStr, ChatsList.class);	
		}
		if (chatsJsonStr == null || cacheChats == null) {
			cacheChats = new ChatsList();
		}
	}
	
	public void appendChatsList(ChatsList categoryChats) {
		getCacheChats().addAll(categoryChats);
	}
	
	public void addChat(Chat chat) {
		getCacheChats().add(chat);
	}
	
	public ChatsList getCacheChats() {
		// Lazy load on first access, so callers never have to call load themselves.
		if (cacheChats == null) {
			load();
		}
		
		return cacheChats;
	}

	public void setCacheChats(ChatsList cacheChats) {
		// Clears and refills the held list instead of replacing it, so references already handed
		// out see the new content. Passing the held list itself leaves it as is.
		if (cacheChats == getCacheChats()) {
			return;
		}
		getCacheChats().clear();
		this.cacheChats.addAll(cacheChats);
	}
}
