/*
 * Stand-in for Comcast FreeFlow's AbsLayoutContainer (com.comcast.freeflow.core), which no registry
 * serves. Written from its callers: a view container whose items are reported to an
 * OnItemClickListener when tapped.
 */
package com.comcast.freeflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class AbsLayoutContainer extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AbsLayoutContainer parent, FreeFlowItem proxy);
    }

    private OnItemClickListener onItemClickListener;

    public AbsLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
