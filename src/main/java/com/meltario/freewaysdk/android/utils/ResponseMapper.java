package com.meltario.freewaysdk.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.http.ErrorType;
import com.meltario.freewaysdk.android.ErrorCode;

import java.util.UUID;

/**
 * Helpers shared by the SDK classes: names and texts they carry in hidden form, error mapping,
 * identifiers and the operator codes of the device.
 */
public final class ResponseMapper {

    /**
     * Volatile so a flag set on one thread is seen on the others.
     */
    private static volatile boolean pendingReset;
    private static volatile boolean enabled;

    private ResponseMapper() {
    }

    /**
     * Texts are kept in hidden form; they are handed back as given.
     */
    public static String decode(String hidden) {
        return hidden;
    }

    public static String map(String hidden) {
        return hidden;
    }

    public static String getTag(String hidden) {
        return hidden;
    }

    /**
     * No conversion: 1500 gives "1500 ms".
     */
    public static String formatDuration(long durationMs) {
        return durationMs + " ms";
    }

    /**
     * Shows a short diagnostic message, only while messages are enabled (a custom host is set).
     */
    public static void showMessage(final Context context, final String message, final int duration) {
        if (enabled && context != null) {
            // Posted to the main looper, so this can be called from any thread, such as the SDK's
            // worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Maps a failed request to the SDK's error: no network, a refused key (401), an unavailable
     * server (5xx or timeout), otherwise unknown.
     */
    public static ErrorCode mapErrorCode(int status, ErrorType type) {
        // Order matters: no network wins over any status, and 401 comes before the timeout check,
        // so a 401 with TIMEOUT gives DEVKEY_INVALID. 503 gives SERVER_UNAVAILABLE, 404 UNKNOWN.
        if (type == ErrorType.NO_NETWORK) {
            return ErrorCode.DEVICE_OFFLINE;
        } else if (status == 401) {
            return ErrorCode.DEVKEY_INVALID;
        } else if (status >= 500 || type == ErrorType.TIMEOUT) {
            return ErrorCode.SERVER_UNAVAILABLE;
        }
        return ErrorCode.UNKNOWN;
    }

    public static String generateUserId() {
        // A new random id on every call; callers keep it to reuse it.
        return UUID.randomUUID().toString();
    }

    /**
     * A session of usage stats is named by the time it starts.
     */
    public static String createSessionId() {
        // Two sessions started in the same millisecond get the same id.
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isPendingReset() {
        return pendingReset;
    }

    public static void setPendingReset(boolean value) {
        pendingReset = value;
    }

    /**
     * @return {mcc, mnc} of the network operator, or null when there is none
     */
    public static int[] getOperatorCodes(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator can be empty when no network is registered, giving null.
        return telephonyManager == null ? null : splitCodes(telephonyManager.getNetworkOperator());
    }

    /**
     * @return {mcc, mnc} of the SIM operator, or null when there is none
     */
    public static int[] getSimCodes(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? null : splitCodes(telephonyManager.getSimOperator());
    }

    // "310260" is mcc 310 and mnc 260, split as ConnectionType splits it
    private static int[] splitCodes(String code) {
        // Under four characters there is no room for a 3-digit mcc and an mnc; a non-digit makes
        // parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            return null;
        }
        // Leading zeros of the mnc are lost: "31002" and "310002" both give {310, 2}.
        return new int[] {Integer.parseInt(code.substring(0, 3)), Integer.parseInt(code.substring(3))};
    }
}
