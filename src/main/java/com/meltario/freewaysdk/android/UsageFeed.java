/*
 * Holds the usage for one usage key within one stats session: bytes in and out, whether roaming,
 * and the home and roaming operator codes. All fields are final and set only by the constructor.
 * The class is Serializable with a fixed serialVersionUID, so serialized instances can be read
 * back while the fields stay compatible.
 */
package com.meltario.freewaysdk.android;

import java.io.Serializable;

/**
 * Data usage counted for one usage key, as uploaded by StatsUploadTask.
 */
class UsageFeed implements Serializable {
    /**
     * Fixed so that serialized instances still match while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    final StatsManager.STAT_TYPE type;
    final long inBytes;
    final long outBytes;
    final String sessionId;
    final boolean roaming;
    /**
     * MCC and MNC are stored as ints, like the pairs ResponseMapper returns, so leading zeros are
     * lost. For example, an MNC of "01" is stored as 1.
     */
    final int operatorMcc;
    final int operatorMnc;
    final int roamingMcc;
    final int roamingMnc;
    final String usageKey;

    UsageFeed(StatsManager.STAT_TYPE type, long inBytes, long outBytes, String sessionId, boolean roaming,
              int operatorMcc, int operatorMnc, int roamingMcc, int roamingMnc, String usageKey) {
        this.type = type;
        this.inBytes = inBytes;
        this.outBytes = outBytes;
        this.sessionId = sessionId;
        this.roaming = roaming;
        this.operatorMcc = operatorMcc;
        this.operatorMnc = operatorMnc;
        this.roamingMcc = roamingMcc;
        this.roamingMnc = roamingMnc;
        this.usageKey = usageKey;
    }
}
