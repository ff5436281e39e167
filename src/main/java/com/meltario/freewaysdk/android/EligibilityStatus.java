package com.meltario.freewaysdk.android;

/**
 * Eligibility check status.
 */
public enum EligibilityStatus {

    /**
     * Eligible status.
     */
    ELIGIBLE,

    /**
     * Not eligible status.
     */
    NOT_ELIGIBLE,

    /**
     * Verification error status.
     */
    VERIFICATION_ERROR
}
