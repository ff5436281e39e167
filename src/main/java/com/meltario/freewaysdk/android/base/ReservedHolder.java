/*
 * Declares an empty package-private class with only a constructor.
 */
package com.meltario.freewaysdk.android.base;

class ReservedHolder {
    ReservedHolder() {
    }
}
