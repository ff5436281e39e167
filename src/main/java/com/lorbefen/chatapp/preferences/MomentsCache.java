package com.lorbefen.chatapp.preferences;

import android.content.Context;

import com.lorbefen.chatapp.model.MomentsList;
import com.google.gson.Gson;

/**
 * Cache of moments, always stored in moments.json.
 */
public class MomentsCache extends Cache {

	public static final String FILENAME_MOMENTS_CACHE = "moments.json";
	private MomentsList cacheMoments;
	
	public MomentsCache(Context context) {
		super(context, FILENAME_MOMENTS_CACHE);
	}

	@Override
	public void save() {
		// Writes the JSON text "null" if nothing was loaded or set.
		String writeStr = new Gson().toJson(cacheMoments);
		writeCache(writeStr);
	}

	@Override
	public void load() {
		String momentsJsonStr = openCache();
		// if cache available
		if (momentsJsonStr != null) {
			// Empty or "null" file content gives null from Gson, which is taken as an empty list
			// below.
			cacheMoments = new Gson().fromJson(momentsJsonStr, MomentsList.class);	
		}
		if (momentsJsonStr == null || cacheMoments == null) {
			cacheMoments = new MomentsList();
		}
	}
	
	/**
	 * Appends the given moments to the held list.
	 */
	public void appendMoments(MomentsList moments) {
		getCacheMoments().addAll(moments);
	}

	public MomentsList getCacheMoments() {
		if (cacheMoments == null) {
			load();
		}
		return cacheMoments;
	}

	public void setCacheMoments(MomentsList cacheMoments) {
		// Keeps the same list instance and replaces its entries. Passing the held list itself
		// leaves it as is.
		if (cacheMoments == getCacheMoments()) {
			return;
		}
		getCacheMoments().clear();
		this.cacheMoments.addAll(cacheMoments);
	}
}
