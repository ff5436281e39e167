package com.meltario.freewaysdk.android;

/**
 * Used to report eligibility check results.
 */
public interface EligibilityCallback {

    /**
     * Eligibility result callback.
     * @param status Resulting status - see <link>EligibilityStatus</link>.
     * @param errorCodes Error codes if any.
     */
    void onEligibilityResult(EligibilityStatus status, ErrorCode... errorCodes);
}
