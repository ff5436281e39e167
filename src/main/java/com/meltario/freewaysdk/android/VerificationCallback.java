package com.meltario.freewaysdk.android;

/**
 * Callback stored in a {@link ListenerRegistry}.
 */
public interface VerificationCallback {
    void onComplete();
}
