package com.comcast.freeflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

// SHELL (lead): compile-only placeholder of the FreeFlow stand-in, to be replaced.
public abstract class AbsLayoutContainer extends ViewGroup {
    public interface OnItemClickListener {
        void onItemClick(AbsLayoutContainer parent, FreeFlowItem proxy);
    }
    public AbsLayoutContainer(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOnItemClickListener(OnItemClickListener listener) { }
}
