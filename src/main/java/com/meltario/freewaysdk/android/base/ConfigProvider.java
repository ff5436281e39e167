package com.meltario.freewaysdk.android.base;

/**
 * Timings of the SDK's periodic work.
 */
public final class ConfigProvider {

    private ConfigProvider() {
    }

    /**
     * @return seconds between two eligibility checks of a verifier
     */
    public static long getEligibilityCheckInterval() {
        // In seconds, unlike the DNS timings below, which are in milliseconds.
        return 60;
    }

    /**
     * @return seconds between two collections of native usage stats
     */
    public static int getIntervalSeconds() {
        return 60;
    }

    /**
     * @return seconds between two uploads of the collected usage stats
     */
    public static int getStatsUploadInterval() {
        // 300 s is five minutes, so five collections at 60 s fall into each upload.
        return 300;
    }

    /**
     * @return milliseconds between two lookups of the endpoint addresses
     */
    public static long getDnsRefreshInterval() {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour; the L keeps the product long.
        return 60 * 60 * 1000L;
    }

    /**
     * @return milliseconds that must pass after a lookup before a retry looks up again
     */
    public static long getDnsRetryInterval() {
        // 60,000 ms, one minute.
        return 60 * 1000L;
    }
}
