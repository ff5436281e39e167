/*
 * Classifies the active network into a ConnectionType, then records mobile, roaming and operator
 * details on that shared constant; also answers whether any network is available.
 */
package com.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.app.context.ApplicationContextHolder;

public final class NetworkUtils {

    private static final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Checks run in order, so a roaming network is ROAMING even when connected: null or
     * unavailable gives NO_CONNECTION, then roaming, connected and connecting are tried, and
     * anything else stays NOT_CONNECTED.
     */
    public static ConnectionType getConnectionType(Context context) {
        ConnectionType connectionType = ConnectionType.NOT_CONNECTED;

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isAvailable()) {
            connectionType = ConnectionType.NO_CONNECTION;
        } else if (networkInfo.isRoaming()) {
            connectionType = ConnectionType.ROAMING;
        } else if (networkInfo.isConnected()) {
            connectionType = ConnectionType.CONNECTED;
        } else if (networkInfo.isConnectedOrConnecting()) {
            connectionType = ConnectionType.CONNECTING;
        }

        // With no active network the mobile and roaming flags keep whatever an earlier call set on
        // NO_CONNECTION.
        if (networkInfo != null) {
            // network type
            connectionType.setMobile(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);

            // network roaming
            connectionType.setRoaming(networkInfo.isRoaming());
        }

        // operator information
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // operator name
            connectionType.setOperatorName(telephonyManager.getNetworkOperatorName());

            // operator code
            final String code = telephonyManager.getNetworkOperator();
            // An empty operator string leaves the codes null.
            connectionType.setOperatorCodes(code);
        }

        return connectionType;
    }

    /**
     * Uses the application context; true only when an active network exists and reports itself
     * available, whether or not it is connected.
     */
    public static boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationContextHolder
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
