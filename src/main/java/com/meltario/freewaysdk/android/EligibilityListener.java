package com.meltario.freewaysdk.android;

/**
 * Callbacks for the outcome of an eligibility check.
 */
public interface EligibilityListener {

    /**
     * Called on success.
     */
    void onSuccess();

    /**
     * Called on failure.
     *
     * @param errorCode - the {@link ErrorCode} of the failure
     */
    void onError(ErrorCode errorCode);
}
