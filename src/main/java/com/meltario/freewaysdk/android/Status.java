package com.meltario.freewaysdk.android;

/**
 * Contains the list of all possible SDK statuses.
 */
public enum Status {
    SPONSORED,
    ELIGIBLE_FOR_SPONSORSHIP,
    INELIGIBLE_WIFI,
    INELIGIBLE_WWAN,
    INELIGIBLE_NO_NETWORK,
    INELIGIBLE_DEVKEY,
    INELIGIBLE_UNKNOWN;
}
