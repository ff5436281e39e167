/*
 * Static helpers for hex encoding, SHA-1 hashing, closing streams without throwing, and dumping an
 * Intent's action, component and extras through Logger.logError.
 */
package com.app.util;

import android.content.Intent;
import android.os.Bundle;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /**
     * Each byte is masked to 0..255 and split into high and low nibbles, giving two lowercase
     * digits per byte; e.g. byte -1 becomes 255, "ff", and 10 becomes "0a". An empty array yields
     * an empty string.
     */
    public static String toHex(byte[] bytes) {
        final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] digits = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int index = bytes[i] & 0xFF;
            digits[2 * i] = DIGITS[index >>> 4];
            digits[2 * i + 1] = DIGITS[index & 0xF];
        }
        return new String(digits);
    }

    /**
     * Logs at error level, so the lines reach logcat under DEFAULT as well as VERBOSE, and each
     * one is also queued for the log file.
     */
    public static void logIntent(Intent intent) {
        Logger.logError("JUtil: Utils", "Start:---------------------------------------- " + intent.getAction());
        Logger.logError("JUtil: Utils", "action: " + intent.getAction());
        Logger.logError("JUtil: Utils", "component: " + intent.getComponent());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key: extras.keySet()) {
                Logger.logError("JUtil: Utils", "key [" + key + "]: " +
                        extras.get(key));
            }
        } else {
            Logger.logError("JUtil: Utils", "no extras");
        }
        Logger.logError("JUtil: Utils", "End:---------------------------------------- " + intent.getAction());
    }

    /**
     * Returns true only when a non-null Closeable closed without IOException; null gives false
     * with nothing logged.
     */
    public static final boolean closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
                return true;
            }
        } catch (IOException e) {
            Logger.logThrowable(e);
            return false;
        }
        return false;
    }

    /**
     * Hashes arr from offset for length bytes into a 20-byte digest; if SHA-1 is unavailable it
     * returns an empty array instead of throwing.
     */
    public static byte[] sha1(byte[] arr, int offset, int length) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new byte[0];
        }
        messageDigest.reset();
        messageDigest.update(arr, offset, length);
        return messageDigest.digest();
    }
}
