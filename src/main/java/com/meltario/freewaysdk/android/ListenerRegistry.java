package com.meltario.freewaysdk.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage for listeners
 */
public abstract class ListenerRegistry {
    private final List listeners = new ArrayList();

    /**
     * @param callback - {@link VerificationCallback} variable.
     */
    public abstract void notifyListener(VerificationCallback callback);

    /**
     * Adds listener to {@link #listeners}.
     *
     * @param callback - {@link VerificationCallback} variable.
     */
    public void addListener(VerificationCallback callback) {
        this.listeners.add(callback);
    }

    /**
     * Remove listener from {@link #listeners}
     *
     * @param callback - {@link VerificationCallback} variable.
     */
    public void removeListener(VerificationCallback callback) {
        this.listeners.remove(callback);
    }
}
