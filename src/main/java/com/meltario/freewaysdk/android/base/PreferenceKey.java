/*
 * Lists stored preferences with the defaults used when nothing is saved. Values are stored under
 * the constant's name. Numeric defaults must parse, since getLong and getInt parse them; LAST_DNS
 * starts at 0.
 */
package com.meltario.freewaysdk.android.base;

public enum PreferenceKey {
    USER_ID(null),
    GENERATED_USER_ID(null),
    ADD_VIA_HEADER("false"),
    AUTH_TOKEN(null),
    API_SERVER_ENDPOINT(null),
    ENVIRONMENT_MODE("SANDBOX"),
    DEVELOPER_KEY(null),
    CSP_PROXY_ENDPOINT(null),
    API_ENDPOINT_IP(null),
    PREVIOUS_CSP_PROXY_ENDPOINT_IP(null),
    LAST_DNS("0"),
    COLLECT_NON_SPONSORED_STATS("false"),
    OPERATOR_MCC("-1"),
    OPERATOR_MNC("-1"),
    SIM_MCC("-1"),
    SIM_MNC("-1"),
    PREVIOUS_OPERATOR_ROMAING_STATE("false"),
    PREVIOUS_VERIFIER(null),
    ATT_PROXY_IP(null),
    SPONSORED_ID(null),
    PREVIOUS_CSP_DOMAIN(null);

    String defaultValue;

    private PreferenceKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
