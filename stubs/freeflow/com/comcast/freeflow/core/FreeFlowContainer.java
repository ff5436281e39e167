package com.comcast.freeflow.core;

import android.content.Context;
import android.util.AttributeSet;

// SHELL (lead): compile-only placeholder of the FreeFlow stand-in, to be replaced.
public class FreeFlowContainer extends AbsLayoutContainer {
    public FreeFlowContainer(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setChoiceMode(int mode) { }
    public void setLayout(FreeFlowLayout layout) { }
    public void setAdapter(SectionedAdapter adapter) { }
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) { }
}
