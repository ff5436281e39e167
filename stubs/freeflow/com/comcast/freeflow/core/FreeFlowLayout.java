/*
 * Stand-in for Comcast FreeFlow's FreeFlowLayout (com.comcast.freeflow.core), which no registry
 * serves. Written from its callers: it places the items of a FreeFlowContainer.
 */
package com.comcast.freeflow.core;

import android.graphics.Rect;

public interface FreeFlowLayout {
    /**
     * The frame of the item at index in a container of the given width, in content coordinates
     * (the top of the first row is 0).
     */
    Rect getItemFrame(int index, int width);
}
