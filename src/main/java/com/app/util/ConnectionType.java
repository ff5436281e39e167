/*
 * Connection states reported by NetworkUtils. Each constant is one shared instance that also
 * carries a mutable operator name, operator codes and mobile and roaming flags, so every detection
 * overwrites these for all holders of that constant.
 */
package com.app.util;

import android.text.TextUtils;

/**
 * Enumeration of bearer types.
 */
public enum ConnectionType {

    NO_CONNECTION, ROAMING, CONNECTED, CONNECTING, NOT_CONNECTED;

    private String operatorName;
    private String[] operatorCodes;

    private boolean mobile = false;
    private boolean roaming = false;

    private ConnectionType() {
    }

    void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    /**
     * Clears the codes, then splits a non-empty code after its third character, e.g. "12345" into
     * "123" and "45".
     */
    void setOperatorCodes(String operatorCode) {
        operatorCodes = null;
        if (!TextUtils.isEmpty(operatorCode)) {
            this.operatorCodes = new String[] {operatorCode.substring(0, 3), operatorCode.substring(3)};
        }
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isMobile() {
        return mobile;
    }

    /**
     * ROAMING is reported for a roaming network before its connected state is looked at.
     */
    public boolean isConnected() {
        return this == CONNECTED || this == ROAMING;
    }
}
