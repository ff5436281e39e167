package com.app.context;

import android.app.Application;
import android.content.Context;

/**
 * A singleton storing the
 * Application context that is accessable from non-Activity classes.
 */
public abstract class ApplicationContextHolder extends Application {
	/**
	 * Set by onCreate, or earlier by setContext; stays null until one of them runs.
	 */
	private static Context context;

	public ApplicationContextHolder() {
	}

	public static void setContext(Context context) {
		ApplicationContextHolder.context = context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Holds the application context rather than this instance, so it outlives any Activity.
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
