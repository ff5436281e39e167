package com.meltario.freewaysdk.android;

/**
 * Interface for {@link Status} change callback.
 */
public interface StatusChangeCallback {

    /**
     * @param newStatus - new {@link Status} value
     */
    void onStatusChange(Status newStatus);
}
