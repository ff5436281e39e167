/*
 * Enumerates service command names as plain constants with no fields or behaviour.
 */
package com.meltario.freewaysdk.android.base;

public enum ServiceCommand {
    RELEASE,
    START,
    STOP,
    SET_NETWORK_INFO,
    LOAD_ACCESS_TOKEN,
    START_VERIFIER,
    NO_OPERATOR_FOUND,
    COLLECT_NATIVE_STATS,
    START_STATS_COLLECTION,
    STOP_STATS_COLLECTION,
    SET_SESSION_STATE;

    private ServiceCommand() {
    }
}
