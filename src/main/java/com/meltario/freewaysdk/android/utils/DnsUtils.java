package com.meltario.freewaysdk.android.utils;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Name lookups for the SDK's endpoints.
 */
public final class DnsUtils {

    private DnsUtils() {
    }

    /**
     * @return the address of the host as text, or null when there is no host or it does not resolve
     */
    public static String resolve(String host) {
        // Null or empty host gives null without a lookup.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            // A blocking network call on Android; it cannot run on the main thread. An address
            // literal comes back without a lookup.
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            Logger.logWarning(DnsUtils.class.getSimpleName(), host, e.getMessage());
            return null;
        }
    }
}
