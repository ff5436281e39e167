/*
 * Keeps the SDK's lifecycle state in one static field and decides whether an operation may run in
 * it. checkOperation only reads the state, so callers must call setState themselves as the SDK
 * moves between states.
 */
package com.meltario.freewaysdk.android.base;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

public class SdkStateHolder {
    private static SdkState state;
    private static final String TAG;

    public SdkStateHolder() {
    }

    /**
     * Returns NONE or INVALID_STATE for each ApiOperation value. INITIALIZE needs UNIITIALIZED,
     * starting sponsorship needs INITIALIZED or STOP_SPONSORSHIP, stopping needs
     * START_SPONSORSHIP, and the rest need INITIALIZED or later. For example, CLOSE while
     * INITIALIZING gives INVALID_STATE.
     */
    public static ErrorCode checkOperation(ApiOperation operation) {
        ErrorCode errorCode = null;
        if(state != null) {
            Logger.debug(TAG, "", state.toString());
        }

        switch(operation) {
            case INITIALIZE:
                errorCode = state == SdkState.UNIITIALIZED?ErrorCode.NONE:ErrorCode.INVALID_STATE;
                break;
            case START_SPONSORSHIP:
                errorCode = state != SdkState.INITIALIZED && state != SdkState.STOP_SPONSORSHIP?ErrorCode.INVALID_STATE:ErrorCode.NONE;
                break;
            case STOP_SPONSORSHIP:
                errorCode = state != SdkState.START_SPONSORSHIP?ErrorCode.INVALID_STATE:ErrorCode.NONE;
                break;
            case SET_IP_LIST:
            case REGISTER:
            case UNREGISTER:
            case CLOSE:
            case FORCE_ELIGIBLE:
            case FORCE_ROAMING:
                errorCode = state.ordinal() >= SdkState.INITIALIZED.ordinal()?ErrorCode.NONE:ErrorCode.INVALID_STATE;
                break;
            default:
                break;
        }

        return errorCode;
    }

    public static SdkState getState() {
        return state;
    }

    public static void setState(SdkState state) {
        SdkStateHolder.state = state;
    }

    static {
        state = SdkState.UNIITIALIZED;
        TAG = ResponseMapper.getTag("");
    }
}
