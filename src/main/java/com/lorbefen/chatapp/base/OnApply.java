/*
 * Single no-argument callback whose onApply runs the implementer's action.
 */
package com.lorbefen.chatapp.base;

public interface OnApply {
    void onApply();
}
