/*
 * An immutable outcome tied to an EligibilityManager. It is either a failure carrying an error
 * code, or a success carrying an access token and a flag for collecting non-sponsored stats.
 */
package com.meltario.freewaysdk.android;

class EligibilityResult {
    final String accessToken;
    final ErrorCode errorCode;
    final boolean collectNonSponsoredStats;
    final EligibilityManager manager;

    /**
     * Failure form: the token stays null and collectNonSponsoredStats is false.
     */
    public EligibilityResult(EligibilityManager manager,
                                    ErrorCode errorCode) {
        this.manager = manager;
        this.accessToken = null;
        this.errorCode = errorCode;
        this.collectNonSponsoredStats = false;
    }

    /**
     * Success form: the error code is always NONE.
     */
    public EligibilityResult(EligibilityManager manager,
                                    String accessToken, boolean collectNonSponsoredStats) {
        this.manager = manager;
        this.accessToken = accessToken;
        this.errorCode = ErrorCode.NONE;
        this.collectNonSponsoredStats = collectNonSponsoredStats;
    }
}
