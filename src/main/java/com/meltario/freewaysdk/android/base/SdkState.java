/*
 * Lifecycle states that SdkStateHolder stores and checks operations against.
 */
package com.meltario.freewaysdk.android.base;

public enum SdkState {
    UNIITIALIZED,
    INITIALIZING,
    INITIALIZED,
    START_SPONSORSHIP,
    STOP_SPONSORSHIP;

    private SdkState() {
    }
}
