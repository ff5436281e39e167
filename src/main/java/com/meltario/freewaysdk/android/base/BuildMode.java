/*
 * isDevelopment compares two fixed, different strings, so it always returns false.
 */
package com.meltario.freewaysdk.android.base;

public class BuildMode {
    public BuildMode() {
    }

    public static boolean isDevelopment() {
        return "production".equalsIgnoreCase("development");
    }
}
