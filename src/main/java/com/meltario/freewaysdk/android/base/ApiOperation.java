/*
 * Names the SDK operations that SdkStateHolder.checkOperation allows or rejects based on the
 * current state.
 */
package com.meltario.freewaysdk.android.base;

public enum ApiOperation {
    INITIALIZE,
    START_SPONSORSHIP,
    STOP_SPONSORSHIP,
    SET_IP_LIST,
    CLOSE,
    FORCE_ELIGIBLE,
    REGISTER,
    UNREGISTER,
    FORCE_ROAMING;

    private ApiOperation() {
    }
}
