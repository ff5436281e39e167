/*
 * Relays Freeway SDK status changes through one shared instance to java.util.Observable observers,
 * passing each Status as the notify argument; registerStatusCallback must be called before any
 * change arrives, and unregisterStatusCallback ends delivery.
 */
package com.lorbefen.chatapp.freeway;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.Session;
import com.meltario.freewaysdk.android.Status;
import com.meltario.freewaysdk.android.StatusChangeCallback;

import java.util.Observable;

public class StatusNotificationManager extends Observable implements StatusChangeCallback {

	private static StatusNotificationManager sInstance;

	private StatusNotificationManager() {
	}

	public static StatusNotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new StatusNotificationManager();
		}
		return sInstance;
	}

	public void registerStatusCallback() {
		ErrorCode error = Session.register(this);
		if (error != ErrorCode.NONE) {
		}
	}

	public void unregisterStatusCallback() {
		ErrorCode error = Session.unregister(this);
		if (error != ErrorCode.NONE) {
		}
	}

	@Override
	public void onStatusChange(Status status) {
		// Without setChanged, notifyObservers would skip every observer.
		setChanged();
		notifyObservers(status);
	}

}
