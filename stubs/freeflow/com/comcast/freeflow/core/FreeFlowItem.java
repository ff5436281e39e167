/*
 * Stand-in for Comcast FreeFlow's FreeFlowItem (com.comcast.freeflow.core), which no registry
 * serves. Written from its callers: one item of a FreeFlowContainer, with the adapter's data for
 * it, its frame from the layout and the view that shows it.
 */
package com.comcast.freeflow.core;

import android.graphics.Rect;
import android.view.View;

public class FreeFlowItem {
    public int itemIndex;
    public Object data;
    public Rect frame;
    public View view;
}
