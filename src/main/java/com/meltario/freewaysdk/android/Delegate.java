package com.meltario.freewaysdk.android;

/**
 * Supplied by the app to {@link Session#initialize}; hears how the asynchronous initialization goes.
 */
public interface Delegate {

    /**
     * Called at once with the answer of starting the initialization.
     *
     * @param errorCode NONE when the start went through
     */
    void beforeInitialization(ErrorCode errorCode);

    /**
     * Called once the first eligibility status is known, on the SDK's worker thread.
     *
     * @param errorCode NONE when the SDK is initialized, otherwise the reason it is not
     */
    void onInitializationComplete(ErrorCode errorCode);
}
